/*
 * Builds requests for the "selection" remote service: create, delete, find, get, move and set.
 * Create and Delete both carry a "howto" id next to an id, and Move sends an id with a number of
 * positions. Get and Set use collection requests rather than the model or set bases used
 * elsewhere. Factory arguments are applied in the constructors, while session and IP are added
 * afterwards through the narrowed setters.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainCollectionRequest;
import com.elvovik.peoplbrain.client.PeoplbrainModelRequest;
import com.elvovik.peoplbrain.common.PeoplbrainDeleteRequest;
import com.elvovik.peoplbrain.common.PeoplbrainFindRequest;
import com.elvovik.peoplbrain.model.Selection;
import com.elvovik.peoplbrain.model.User;

/**
 * Requests for the Peoplbrain "selection" service.
 */
public class SelectionService extends AbstractPeoplbrainService {

	public static final String SERVICE_NAME = "selection";

	public SelectionService(PeoplbrainClient peoplbrainClient) {
		super(peoplbrainClient);
	}

	public Create create(Long diapoId, Long howToId) {
		return new Create(diapoId, howToId);
	}

	public Delete delete(Long id, Long howToId) {
		return new Delete(id, howToId);
	}

	public Find find() {
		return new Find();
	}

	public Get get(Long id) {
		return new Get(id);
	}

	public Move move(Long id, Long positions) {
		return new Move(id, positions);
	}

	public Set set(Selection selection) {
		return new Set(selection);
	}

	public class Create extends PeoplbrainModelRequest<Selection> {

		public Create(Long diapoId, Long howToId) {
			super(getPeoplbrainClient(), SERVICE_NAME, "create", Selection.class);
			// The diapoId argument is sent under the "id" key, so for Create the "id" parameter
			// carries the diapo id.
			setId(diapoId);
			setHowto(howToId);
		}

		public Create setHowto(Long howToId) {
			return (Create) set("howto", howToId);
		}

		public Create setId(Long diapoId) {
			return (Create) set("id", diapoId);
		}

		@Override
		public Create setIp(String ip) {
			return (Create) super.setIp(ip);
		}

		@Override
		public Create setUserSession(User userSession) {
			return (Create) super.setUserSession(userSession);
		}
	}

	public class Delete extends PeoplbrainDeleteRequest<Selection> {

		public Delete(Long id, Long howToId) {
			super(getPeoplbrainClient(), SERVICE_NAME, Selection.class, id);
			// The howto id is sent in addition to the id that the base delete request receives.
			setHowto(howToId);
		}

		public Delete setHowto(Long howToId) {
			return (Delete) set("howto", howToId);
		}

	}

	public class Find extends PeoplbrainFindRequest<Selection> {

		public Find() {
			super(getPeoplbrainClient(), SERVICE_NAME, Selection.class);
		}
	}

	public class Get extends PeoplbrainCollectionRequest<Selection> {

		public Get(Long id) {
			super(getPeoplbrainClient(), SERVICE_NAME, "get", Selection.class);
			setId(id);
		}

		public Get setId(Long id) {
			return (Get) setParameter("id", id);
		}

		@Override
		public Get setIp(String ip) {
			return (Get) super.setIp(ip);
		}

		@Override
		public Get setUserSession(User userSession) {
			return (Get) super.setUserSession(userSession);
		}
	}

	public class Move extends PeoplbrainModelRequest<Selection> {

		public Move(Long id, Long positions) {
			super(getPeoplbrainClient(), SERVICE_NAME, "move", Selection.class);
			// For example, move(7L, 2L) sends id=7 and positions=2, and nothing here checks the
			// sign of positions.
			setId(id);
			setPositions(positions);
		}

		public Move setId(Long id) {
			return (Move) set("id", id);
		}

		@Override
		public Move setIp(String ip) {
			return (Move) super.setIp(ip);
		}

		public Move setPositions(Long positions) {
			return (Move) set("positions", positions);
		}

		@Override
		public Move setUserSession(User userSession) {
			return (Move) super.setUserSession(userSession);
		}
	}

	public class Set extends PeoplbrainCollectionRequest<Selection> {

		public Set(Selection selection) {
			super(getPeoplbrainClient(), SERVICE_NAME, "set", Selection.class);
			// Unlike the other services' Set classes, this one sends the whole Selection through
			// addParameters on a collection request instead of using PeoplbrainSetRequest.
			addParameters(selection);
		}
	}
}
