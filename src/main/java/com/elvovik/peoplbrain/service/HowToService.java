/*
 * Exposes the how-to endpoints as fluent call builders, one public factory method per operation,
 * each returning a fresh inner-class request. Because the inner classes are non-static, every
 * builder picks up this service's PeoplbrainClient through getPeoplbrainClient() and targets the
 * SERVICE_NAME path. Callers obtain a builder and chain its setters to fill named request fields.
 * Each setter casts the base-class return value back to its own inner type, so a chain keeps
 * access to type-specific setters. Most builders declare sessionId as required when constructed,
 * Find and Training require query, Set requires id and sessionId, while Publish, Read, View and
 * Get declare none.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.bean.HowToSearch;
import com.elvovik.peoplbrain.bean.PeoplbrainPageable;
import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainModelRequest;
import com.elvovik.peoplbrain.common.PeoplbrainCollectionPageableRequest;
import com.elvovik.peoplbrain.common.PeoplbrainCreateRequest;
import com.elvovik.peoplbrain.common.PeoplbrainDeleteRequest;
import com.elvovik.peoplbrain.common.PeoplbrainGetRequest;
import com.elvovik.peoplbrain.common.PeoplbrainSearchRequest;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.LockObject;
import com.elvovik.peoplbrain.model.PeoplbrainObject;
import com.elvovik.peoplbrain.model.PublishLog;
import com.elvovik.peoplbrain.model.User;

import java.util.HashMap;

/**
 * <p>This class allows developers to manage how-to resources.</p>
 *
 */
public class HowToService extends AbstractPeoplbrainService {

	/**
	 * Passed as the service path to every builder below, so changing it moves all how-to
	 * operations at once.
	 */
	public static final String SERVICE_NAME = "howTo";

	/**
	 * Create a new access to the HowToService by the Peoplbrain Client providing the HowToService
	 * ability to retrieve data.
	 *
	 * @param pC The PeoplbrainClient instance.
	 */
	public HowToService(final PeoplbrainClient pC) {
		// The client kept by the base class is the one each inner builder later reads through
		// getPeoplbrainClient().
		super(pC);
	}

	/**
	 * Add HowTo to offline access.
	 *
	 * @return The call builder.
	 */
	public AddOffline addOffline() {
		// A new builder per call means field values set on one request never carry into the next.
		return new AddOffline();
	}

	/**
	 * Add HowTo to user favorites.
	 *
	 * @return The call builder.
	 */
	public AddToFavorites addToFavorites() {
		return new AddToFavorites();
	}

	/**
	 * Calls Copy Request, copies a revision of an existing HowTo.
	 *
	 * @return The call builder.
	 */
	public Copy copy() {
		return new Copy();
	}

	/**
	 * Call Create Request, create HowTo for a specific user session.
	 *
	 * @return The call builder.
	 */
	public Create create() {
		return new Create();
	}

	/**
	 * Calls Delete Request, deletes a HowTo based on his id.
	 *
	 * @param id The HowTo Id.
	 *
	 * @return The call builder.
	 */
	public Delete delete(final Long id) {
		// Single-id and array overloads both yield the same Delete type, so callers handle one
		// result type either way.
		return new Delete(id);
	}

	/**
	 * Calls Delete Request, deletes HowTos based on their ids.
	 *
	 * @param id The HowTo Ids.
	 *
	 * @return The call builder.
	 */
	public Delete delete(final Long[] id) {
		return new Delete(id);
	}

	/**
	 * Calls Find Request, retrieves HowTo objects.
	 *
	 * @return The call builder.
	 */
	public Find find() {
		return new Find();
	}

	/**
	 * Calls Get Request, retrieves a HowTo by his id.
	 *
	 * @return The call builder.
	 */
	public Get get() {
		return new Get();
	}

	/**
	 * Obtain/renew a lock.
	 *
	 * @return The call builder.
	 */
	public Lock lock() {
		return new Lock();
	}

	/**
	 * Calls Log Request, retrieves the PublishLog entries.
	 *
	 * @return The call builder.
	 */
	public Log log() {
		return new Log();
	}

	/**
	 * Calls Publish Request, changes the HowTo publication status.
	 *
	 * @param id The HowTo Id.
	 * @param revisionId The HowTo revision Id.
	 * @param status The HowTo status.
	 * @param message The publication message.
	 *
	 * @return The call builder.
	 */
	public Publish publish(final Long id, final Long revisionId, final String status, final String message) {
		// Fills id, revision_id, status and message up front, leaving only optional fields such as
		// mode to chain.
		return new Publish(id, revisionId, status, message);
	}

	/**
	 * Publishes many HowTo in bulk.
	 *
	 * @return The call builder.
	 */
	public Publish publish(final Long[] id, final String status) {
		// The bulk form sends no revision id and always an empty message, since it passes ""
		// rather than a caller value.
		return new Publish(id, status);
	}

	/**
	 * Calls Read Request, views the HowTo with the given id.
	 *
	 * @param id The HowTo Id.
	 *
	 * @return The call builder.
	 */
	public Read read(final Long id) {
		// Read and View both call the "view" action; Read simply lacks the embed and url setters.
		return new Read(id);
	}

	/**
	 * Delete a HowTo offline access.
	 *
	 * @return The call builder.
	 */
	public RemoveOffline removeOffline() {
		return new RemoveOffline();
	}

	/**
	 * Remove a HowTo from user favorites.
	 *
	 * @return The call builder.
	 */
	public RemoveFromFavorites removeToFavorites() {
		// Despite the method name, this returns the RemoveFromFavorites builder, which calls the
		// "removeFromFavorites" action.
		return new RemoveFromFavorites();
	}

	/**
	 * Calls Set Request, edits a HowTo.
	 *
	 * @param howTo The HowTo object.
	 *
	 * @return The call builder.
	 */
	public Set set(final HowTo howTo) {
		// The given HowTo's fields become the request parameters; its id must be among them,
		// because Set requires it.
		return new Set(howTo);
	}

	/**
	 * Calls Training Request, executes a training search.
	 *
	 * @return The call builder.
	 */
	public Training training() {
		return new Training();
	}

	/**
	 * Release a lock.
	 *
	 * @return The call builder.
	 */
	public UnLock unlock() {
		return new UnLock();
	}

	/**
	 * Calls View Request, retrieves a HowTo object by its id.
	 *
	 * @param id The HowTo Id.
	 *
	 * @return The call builder.
	 */
	public View view(final Long id) {
		return new View(id);
	}

	/**
	 * A search over HowTo objects that calls the "training" action instead of the default action
	 * Find uses, and requires a query before it is valid.
	 */
	public class Training extends PeoplbrainSearchRequest<HowTo, HowToSearch> {
		public Training() {
			super(getPeoplbrainClient(), SERVICE_NAME, "training", HowTo.class);
			addRequiredFields("query");
		}

		@Override
		public Training setId(final Long id) {
			// Overrides exist only to narrow the return type; the parameter handling is all in the
			// base class.
			return (Training) super.setId(id);
		}

		@Override
		public Training setId(final Long[] id) {
			return (Training) super.setId(id);
		}

		@Override
		public Training setLimit(final Integer limit) {
			return (Training) super.setLimit(limit);
		}

		public Training setMode(final String mode) {
			// Mode is added as a find parameter, not a top-level field, so it travels with the
			// search criteria.
			return (Training) addFindParameter("mode", mode);
		}

		@Override
		public Training setPage(final Integer page) {
			return (Training) super.setPage(page);
		}

		@Override
		public Training setQuery(final String query) {
			return (Training) super.setQuery(query);
		}

		@Override
		public Training setSearch(final HowToSearch search) {
			return (Training) super.setSearch(search);
		}

		@Override
		public Training setSlug(final String slug) {
			return (Training) super.setSlug(slug);
		}

		@Override
		public Training setSort(final String sort) {
			return (Training) super.setSort(sort);
		}

		public Training setSortTotalTime(final String sortTotalTime) {
			// The wire key is all lowercase, "sorttotaltime", unlike the camel-case Java name.
			return (Training) addFindParameter("sorttotaltime", sortTotalTime);
		}

		@Override
		public Training setUserSession(final User userSession) {
			return (Training) super.setUserSession(userSession);
		}
	}

	/**
	 * Calls the "unlock" action and maps the reply to a LockObject; Lock is its counterpart for
	 * obtaining or renewing.
	 */
	public class UnLock extends PeoplbrainModelRequest<LockObject> {
		public UnLock() {
			super(getPeoplbrainClient(), SERVICE_NAME, "unlock", LockObject.class);
			addRequiredFields("sessionId");
		}

		public UnLock setId(final Long id) {
			// The id goes in as a top-level request field through set, not as a search or get
			// parameter.
			return (UnLock) set("id", id);
		}
	}

	public class Lock extends PeoplbrainModelRequest<LockObject> {
		public Lock() {
			super(getPeoplbrainClient(), SERVICE_NAME, "lock", LockObject.class);
			addRequiredFields("sessionId");
		}

		public Lock setId(final Long id) {
			return (Lock) set("id", id);
		}
	}

	/**
	 * A pageable collection request for PublishLog entries from the "log" action; every filter
	 * below goes through addPageableParameter.
	 */
	public class Log extends PeoplbrainCollectionPageableRequest<PublishLog> {
		public Log() {
			super(getPeoplbrainClient(), SERVICE_NAME, "log", PublishLog.class);
			addRequiredFields("sessionId");
		}

		public Log setDiapoStatus(final String diapoStatus) {
			// The Java name differs from the wire key "current_diapo_status", so searching by one
			// will not find the other.
			return (Log) addPageableParameter("current_diapo_status", diapoStatus);
		}

		public Log setHowto(final Boolean howto) {
			return (Log) addPageableParameter("howto", howto);
		}

		/**
		 * Unlike the model builders, the id here is a pageable parameter used as a filter.
		 */
		public Log setId(final Long id) {
			return (Log) addPageableParameter("id", id);
		}

		public Log setPublicationStatus(final String publicationStatus) {
			return (Log) addPageableParameter("publication_status", publicationStatus);
		}
	}

	/**
	 * Offline removal can target one id, several ids or a slug, all under the "removeFromOffline"
	 * action.
	 */
	public class RemoveOffline extends PeoplbrainModelRequest<PeoplbrainObject> {
		public RemoveOffline() {
			super(getPeoplbrainClient(), SERVICE_NAME, "removeFromOffline", PeoplbrainObject.class);
			addRequiredFields("sessionId");
		}

		public RemoveOffline setId(final Long id) {
			// setId and setIds both write the key "id", one as a scalar and one as an array.
			return (RemoveOffline) set("id", id);
		}

		public RemoveOffline setIds(final Long[] ids) {
			return (RemoveOffline) set("id", ids);
		}

		@Override
		public RemoveOffline setIp(final String ip) {
			return (RemoveOffline) super.setIp(ip);
		}

		public RemoveOffline setSlug(final String slug) {
			return (RemoveOffline) set("slug", slug);
		}

		@Override
		public RemoveOffline setUserSession(final User userSession) {
			return (RemoveOffline) super.setUserSession(userSession);
		}
	}

	/**
	 * Mirror of RemoveOffline for the "addToOffline" action, with the same keys and the same
	 * sessionId requirement.
	 */
	public class AddOffline extends PeoplbrainModelRequest<PeoplbrainObject> {
		public AddOffline() {
			super(getPeoplbrainClient(), SERVICE_NAME, "addToOffline", PeoplbrainObject.class);
			addRequiredFields("sessionId");
		}

		public AddOffline setId(final Long id) {
			return (AddOffline) set("id", id);
		}

		public AddOffline setIds(final Long[] ids) {
			return (AddOffline) set("id", ids);
		}

		@Override
		public AddOffline setIp(final String ip) {
			return (AddOffline) super.setIp(ip);
		}

		public AddOffline setSlug(final String slug) {
			return (AddOffline) set("slug", slug);
		}

		@Override
		public AddOffline setUserSession(final User userSession) {
			return (AddOffline) super.setUserSession(userSession);
		}
	}

	/**
	 * Declares no required fields; the two constructors instead pre-fill the fields each publish
	 * form needs.
	 */
	public class Publish extends PeoplbrainModelRequest<HowTo> {
		public Publish(final Long id, final Long revisionId, final String status, final String message) {
			super(getPeoplbrainClient(), SERVICE_NAME, "publish", HowTo.class);
			// These setters run inside the constructor, after super has bound the client, service
			// path and "publish" action.
			setId(id);
			setRevisionId(revisionId);
			setStatus(status);
			setMessage(message);
		}

		public Publish(final Long[] ids, final String status) {
			super(getPeoplbrainClient(), SERVICE_NAME, "publish", HowTo.class);
			// The bulk constructor writes the array under the same "id" key that the single form
			// uses for one id.
			setIds(ids);
			setStatus(status);
			setMessage("");
		}

		public Publish setId(final Long id) {
			return (Publish) set("id", id);
		}

		public Publish setIds(final Long[] ids) {
			return (Publish) set("id", ids);
		}

		public Publish setMessage(final String message) {
			return (Publish) set("message", message);
		}

		public Publish setMode(final String mode) {
			return (Publish) set("mode", mode);
		}

		public Publish setNewInRevision(final HashMap<String, String> newInRevision) {
			// The map is sent under "new_in_this_version", a key that differs from the setter's
			// name.
			return (Publish) set("new_in_this_version", newInRevision);
		}

		public Publish setRevisionId(final Long revisionId) {
			return (Publish) set("revision_id", revisionId);
		}

		public Publish setStatus(final String status) {
			return (Publish) set("status", status);
		}

		@Override
		public Publish setUserSession(final User userSession) {
			return (Publish) super.setUserSession(userSession);
		}
	}

	/**
	 * Copies the revision chosen by id and revision_id through the "copy" action, returning the
	 * resulting HowTo.
	 */
	public class Copy extends PeoplbrainModelRequest<HowTo> {
		public Copy() {
			super(getPeoplbrainClient(), SERVICE_NAME, "copy", HowTo.class);
			addRequiredFields("sessionId");
		}

		public Copy setId(final Long id) {
			return (Copy) set("id", id);
		}

		public Copy setRevisionId(final Long revisionId) {
			return (Copy) set("revision_id", revisionId);
		}

		@Override
		public Copy setUserSession(final User userSession) {
			return (Copy) super.setUserSession(userSession);
		}
	}

	/**
	 * Favorites removal accepts an id, an id array or a slug, like the offline builders.
	 */
	public class RemoveFromFavorites extends PeoplbrainModelRequest<PeoplbrainObject> {
		public RemoveFromFavorites() {
			super(getPeoplbrainClient(), SERVICE_NAME, "removeFromFavorites", PeoplbrainObject.class);
			addRequiredFields("sessionId");
		}

		public RemoveFromFavorites setId(final Long id) {
			return (RemoveFromFavorites) set("id", id);
		}

		public RemoveFromFavorites setIds(final Long[] ids) {
			return (RemoveFromFavorites) set("id", ids);
		}

		@Override
		public RemoveFromFavorites setIp(final String ip) {
			return (RemoveFromFavorites) super.setIp(ip);
		}

		public RemoveFromFavorites setSlug(final String slug) {
			return (RemoveFromFavorites) set("slug", slug);
		}

		@Override
		public RemoveFromFavorites setUserSession(final User userSession) {
			return (RemoveFromFavorites) super.setUserSession(userSession);
		}
	}

	/**
	 * Favorites addition mirrors RemoveFromFavorites but calls "addToFavorites".
	 */
	public class AddToFavorites extends PeoplbrainModelRequest<PeoplbrainObject> {
		public AddToFavorites() {
			super(getPeoplbrainClient(), SERVICE_NAME, "addToFavorites", PeoplbrainObject.class);
			addRequiredFields("sessionId");
		}

		public AddToFavorites setId(final Long id) {
			return (AddToFavorites) set("id", id);
		}

		public AddToFavorites setIds(final Long[] ids) {
			return (AddToFavorites) set("id", ids);
		}

		@Override
		public AddToFavorites setIp(final String ip) {
			return (AddToFavorites) super.setIp(ip);
		}

		public AddToFavorites setSlug(final String slug) {
			return (AddToFavorites) set("slug", slug);
		}

		@Override
		public AddToFavorites setUserSession(final User userSession) {
			return (AddToFavorites) super.setUserSession(userSession);
		}
	}

	public class Read extends PeoplbrainModelRequest<HowTo> {
		public Read(final Long id) {
			// The action name is "view", shared with View; the id is set immediately from the
			// constructor argument.
			super(getPeoplbrainClient(), SERVICE_NAME, "view", HowTo.class);
			setId(id);
		}

		public Read setId(final Long id) {
			return (Read) set("id", id);
		}

		@Override
		public Read setIp(final String ip) {
			return (Read) super.setIp(ip);
		}

		@Override
		public Read setUserSession(final User userSession) {
			return (Read) super.setUserSession(userSession);
		}
	}

	/**
	 * Extends the shared "view" call with embed and url fields that Read does not offer.
	 */
	public class View extends PeoplbrainModelRequest<HowTo> {
		public View(final Long id) {
			super(getPeoplbrainClient(), SERVICE_NAME, "view", HowTo.class);
			setId(id);
		}

		public View setEmbed(final Boolean embed) {
			return (View) set("embed", embed);
		}

		public View setId(final Long id) {
			return (View) set("id", id);
		}

		@Override
		public View setIp(final String ip) {
			return (View) super.setIp(ip);
		}

		public View setUrl(final String url) {
			return (View) set("url", url);
		}

		@Override
		public View setUserSession(final User userSession) {
			return (View) super.setUserSession(userSession);
		}
	}

	/**
	 * Uses Object as the response type, so callers get no typed model back from a delete.
	 */
	public class Delete extends PeoplbrainDeleteRequest<Object> {
		public Delete(final Long id) {
			// The base delete request receives the id directly, and sessionId is still required.
			super(getPeoplbrainClient(), SERVICE_NAME, Object.class, id);
			addRequiredFields("sessionId");
		}

		public Delete(final Long[] ids) {
			super(getPeoplbrainClient(), SERVICE_NAME, Object.class, ids);
			addRequiredFields("sessionId");
		}
	}

	public class Set extends PeoplbrainModelRequest<HowTo> {
		public Set(final HowTo howTo) {
			super(getPeoplbrainClient(), SERVICE_NAME, "set", HowTo.class);
			// Parameters come from the HowTo before the required-field list is registered, and
			// that list includes id as well as sessionId.
			addParameters(howTo);
			addRequiredFields("id", "sessionId");
		}
	}

	public class Create extends PeoplbrainCreateRequest<HowTo> {
		public Create() {
			// The fourth argument is passed as null here, so fields must be supplied after
			// construction.
			super(getPeoplbrainClient(), SERVICE_NAME, HowTo.class, null);
			addRequiredFields("sessionId");
		}
	}

	public class Get extends PeoplbrainGetRequest<HowTo> {
		/**
		 * Requires no fields up front; an id, id array or slug selects the HowTo through the
		 * setters below.
		 */
		public Get() {
			super(getPeoplbrainClient(), SERVICE_NAME, HowTo.class);
		}

		public Get setEdit(final Boolean edit) {
			// Edit, revisionGraph, revision_id, status and training are all get parameters rather
			// than top-level fields.
			return (Get) addGetParameter("edit", edit);
		}

		@Override
		public Get setId(final Long id) {
			return (Get) super.setId(id);
		}

		@Override
		public Get setId(final Long[] id) {
			return (Get) super.setId(id);
		}

		@Override
		public Get setIp(final String ip) {
			return (Get) super.setIp(ip);
		}

		public Get setRevisionGraph(final Boolean revisionGraph) {
			return (Get) addGetParameter("revisionGraph", revisionGraph);
		}

		public Get setRevisionId(final Long revisionId) {
			return (Get) addGetParameter("revision_id", revisionId);
		}

		@Override
		public Get setSlug(final String slug) {
			return (Get) super.setSlug(slug);
		}

		public Get setStatus(final String status) {
			return (Get) addGetParameter("status", status);
		}

		public Get setTraining(final boolean trainingMode) {
			// Takes a primitive boolean, so the value passed here can never be null, unlike the
			// Boolean setters.
			return (Get) addGetParameter("training", trainingMode);
		}

		@Override
		public Get setUserSession(final User userSession) {
			return (Get) super.setUserSession(userSession);
		}
	}

	/**
	 * Uses the base search constructor with no action name, while Training names "training"
	 * explicitly.
	 */
	public class Find extends PeoplbrainSearchRequest<HowTo, HowToSearch> {
		public Find() {
			super(getPeoplbrainClient(), SERVICE_NAME, HowTo.class);
			addRequiredFields("query");
		}

		@Override
		public Find setCount(final Boolean count) {
			return (Find) super.setCount(count);
		}

		public Find setFacet(final Boolean facet) {
			return (Find) addFindParameter("facet", facet);
		}

		public Find setFacetField(final String[] facetField) {
			// The facet field names go as a String array under the dotted key "facet.field".
			return (Find) addFindParameter("facet.field", facetField);
		}

		@Override
		public Find setId(final Long id) {
			return (Find) super.setId(id);
		}

		@Override
		public Find setId(final Long[] id) {
			return (Find) super.setId(id);
		}

		@Override
		public Find setIp(final String ip) {
			return (Find) super.setIp(ip);
		}

		@Override
		public Find setLimit(final Integer limit) {
			return (Find) super.setLimit(limit);
		}

		public Find setManufacturingOrderId(final Long manufacturingOrderId) {
			// The manufacturing order id is sent under "manufacturing_order", without an id
			// suffix.
			return (Find) addFindParameter("manufacturing_order", manufacturingOrderId);
		}

		@Override
		public Find setPage(final Integer page) {
			return (Find) super.setPage(page);
		}

		@Override
		public Find setPageable(final PeoplbrainPageable pageable) {
			// Accepts a whole PeoplbrainPageable, which sits alongside the separate setPage and
			// setLimit setters.
			return (Find) super.setPageable(pageable);
		}

		@Override
		public Find setQuery(final String query) {
			return (Find) super.setQuery(query);
		}

		public Find setRevisionId(final Long revisionId) {
			return (Find) addFindParameter("revision_id", revisionId);
		}

		@Override
		public Find setSearch(final HowToSearch search) {
			return (Find) super.setSearch(search);
		}

		@Override
		public Find setSlug(final String slug) {
			return (Find) super.setSlug(slug);
		}

		@Override
		public Find setSort(final String sort) {
			return (Find) super.setSort(sort);
		}

		@Override
		public Find setUserSession(final User userSession) {
			return (Find) super.setUserSession(userSession);
		}
	}
}
