package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.common.PeoplbrainDeleteRequest;
import com.elvovik.peoplbrain.common.PeoplbrainFindRequest;
import com.elvovik.peoplbrain.common.PeoplbrainGetRequest;
import com.elvovik.peoplbrain.common.PeoplbrainSetRequest;
import com.elvovik.peoplbrain.model.Input;

import java.util.HashMap;

/**
 * <p>This class allows developers to manage input resources.</p>
 *
 */
public class InputService extends AbstractPeoplbrainService {

	/**
	 * Service segment shared by every Input request builder in this class.
	 */
	public static final String SERVICE_NAME = "input";

	/**
	 * Create a new access to the InputService by the Peoplbrain Client providing the InputService
	 * ability to retrieve data.
	 *
	 * @param pC The PeoplbrainClient instance.
	 */
	public InputService(final PeoplbrainClient pC) {
		super(pC);
	}

	/**
	 * Calls Delete Request, deletes a Input based on its id.
	 *
	 * @param id The Input Id.
	 *
	 * @return The call builder.
	 */
	public Delete delete(final Long id) {
		return new Delete(id);
	}

	/**
	 * Calls Find Request, retrieves Inputs by type.
	 *
	 * @return The call builder.
	 */
	public Find find() {
		return new Find();
	}

	/**
	 * Calls Get Request, retrieves Inputs.
	 *
	 * @return The call builder.
	 */
	public Get get() {
		return new Get();
	}

	/**
	 * Calls Set Request, creates or edits an input.
	 *
	 * @return The call builder.
	 */
	public Set set() {
		return new Set();
	}

	/**
	 * Calls Set Request, creates or edits an input.
	 *
	 * @param input The Input object.
	 *
	 * @return The call builder.
	 */
	public Set set(final Input input) {
		return new Set(input);
	}

	/**
	 * Unlike most HowTo requests, this delete declares no required session field, and its result
	 * is typed as Input.
	 */
	public class Delete extends PeoplbrainDeleteRequest<Input> {
		public Delete(final Long id) {
			super(getPeoplbrainClient(), SERVICE_NAME, Input.class, id);
		}
	}

	/**
	 * The no-argument form starts from a null Input. Every field then comes from the add*Parameter
	 * setters below, which is why id, name, description and type each have one.
	 */
	public class Set extends PeoplbrainSetRequest<Input> {
		public Set() {
			super(getPeoplbrainClient(), SERVICE_NAME, Input.class, null);
		}

		public Set(final Input input) {
			super(getPeoplbrainClient(), SERVICE_NAME, Input.class, input);
		}

		public Set setDescription(final HashMap<String, String> description) {
			// Takes a String-to-String map rather than a single string, like setName.
			return (Set) addSetParameter("description", description);
		}

		public Set setId(final Long id) {
			return (Set) addSetParameter("id", id);
		}

		public Set setName(final HashMap<String, String> name) {
			return (Set) addSetParameter("name", name);
		}

		public Set setType(final Integer type) {
			return (Set) addSetParameter("type", type);
		}
	}

	public class Get extends PeoplbrainGetRequest<Input> {
		public Get() {
			super(getPeoplbrainClient(), SERVICE_NAME, Input.class);
		}

		public Get setType(final Integer type) {
			return (Get) addGetParameter("type", type);
		}
	}

	/**
	 * Passes the "find" action explicitly and filters only by the integer "type".
	 */
	public class Find extends PeoplbrainFindRequest<Input> {
		public Find() {
			super(getPeoplbrainClient(), SERVICE_NAME, "find", Input.class);
		}

		public Find setType(final Integer type) {
			return (Find) addFindParameter("type", type);
		}
	}
}
