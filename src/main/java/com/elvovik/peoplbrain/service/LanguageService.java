package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainModelRequest;
import com.elvovik.peoplbrain.common.PeoplbrainFindRequest;
import com.elvovik.peoplbrain.model.Param;
import com.elvovik.peoplbrain.model.PeoplbrainTranslationModel;
import com.elvovik.peoplbrain.model.User;

/**
 * <p>This class allows developers to manage HowTo translations.</p>
 *
 */
public class LanguageService extends AbstractPeoplbrainService {

	/**
	 * Service segment shared by every translation request builder in this class.
	 */
	public static final String SERVICE_NAME = "language";

	/**
	 * Create a new access to the LanguageService by the Peoplbrain Client providing the LanguageService
	 * ability to retrieve data.
	 *
	 * @param pC The PeoplbrainClient instance.
	 */
	public LanguageService(final PeoplbrainClient pC) {
		super(pC);
	}

	/**
	 * Retrieves the list of languages.
	 *
	 * @return The call builder.
	 */
	public Find find() {
		return new Find();
	}

	/**
	 * Retrieves the translation model of a HowTo.
	 *
	 * @return The call builder.
	 */
	public Get get() {
		return new Get();
	}

	/**
	 * Status of a translation given a HowTo id.
	 *
	 * @return The call builder.
	 */
	public Status status() {
		return new Status();
	}

	/**
	 * Translate a HowTo into target languages.
	 *
	 * @return The call builder.
	 */
	public Translate translate() {
		return new Translate();
	}

	/**
	 * Requires both a session and "howto". setHowto takes a primitive long, so the value can never
	 * be null.
	 */
	public class Get extends PeoplbrainModelRequest<PeoplbrainTranslationModel> {
		public Get() {
			super(getPeoplbrainClient(), SERVICE_NAME, "get", PeoplbrainTranslationModel.class);
			// The field names must match the keys written by setHowto and setUserSession, or the
			// requirement cannot be met.
			addRequiredFields("sessionId", "howto");
		}

		public Get setHowto(final long howto) {
			return (Get) set("howto", howto);
		}

		public Get setId(final long id) {
			return (Get) set("id", id);
		}

		@Override
		public Get setUserSession(final User userSession) {
			return (Get) super.setUserSession(userSession);
		}
	}

	/**
	 * Same required fields and setters as Get, using the "status" action on the same
	 * PeoplbrainTranslationModel type.
	 */
	public class Status extends PeoplbrainModelRequest<PeoplbrainTranslationModel> {
		public Status() {
			super(getPeoplbrainClient(), SERVICE_NAME, "status", PeoplbrainTranslationModel.class);
			addRequiredFields("sessionId", "howto");
		}

		public Status setHowto(final long howto) {
			return (Status) set("howto", howto);
		}

		public Status setId(final long id) {
			return (Status) set("id", id);
		}

		@Override
		public Status setUserSession(final User userSession) {
			return (Status) super.setUserSession(userSession);
		}
	}

	/**
	 * Requires a session, "q" and "param". "howto", "source" and "target" are optional here,
	 * unlike in Get and Status.
	 */
	public class Translate extends PeoplbrainModelRequest<PeoplbrainTranslationModel> {
		public Translate() {
			super(getPeoplbrainClient(), SERVICE_NAME, "translate", PeoplbrainTranslationModel.class);
			addRequiredFields("sessionId", "q", "param");
		}

		public Translate setHowto(final long howto) {
			return (Translate) set("howto", howto);
		}
		public Translate setParam(final Param param) {
			return (Translate) set("param", param);
		}
		public Translate setQuery(final String[] query) {
			// The text to translate is sent under the key "q", which is the name the
			// required-field list checks.
			return (Translate) set("q", query);
		}
		public Translate setSource(final String source) {
			return (Translate) set("source", source);
		}
		public Translate setTarget(final String[] target) {
			// Accepts several target languages at once, while source is a single value.
			return (Translate) set("target", target);
		}
		@Override
		public Translate setUserSession(final User userSession) {
			return (Translate) super.setUserSession(userSession);
		}
	}

	/**
	 * Results are typed as String. No action name is given to the base constructor.
	 */
	public class Find extends PeoplbrainFindRequest<String> {
		public Find() {
			super(getPeoplbrainClient(), SERVICE_NAME, String.class);
		}
	}
}
