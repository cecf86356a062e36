/*
 * Builds requests for the "notification" remote service: delete, find, get, hide, read and
 * register. Each factory creates an inner request bound to this service's client, and every
 * request except Delete registers "sessionId" as required. Hide and Read fill the id, and where
 * given the session, from their arguments. Get and Find only declare their requirements, leaving
 * the caller to supply the values through inherited methods. Register returns a NotificationResult
 * rather than a Notification.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainCollectionRequest;
import com.elvovik.peoplbrain.client.PeoplbrainModelRequest;
import com.elvovik.peoplbrain.common.PeoplbrainDeleteRequest;
import com.elvovik.peoplbrain.common.PeoplbrainFindRequest;
import com.elvovik.peoplbrain.common.PeoplbrainGetRequest;
import com.elvovik.peoplbrain.model.Notification;
import com.elvovik.peoplbrain.model.NotificationResult;
import com.elvovik.peoplbrain.model.User;

/**
 * Requests for the Peoplbrain "notification" service.
 */
public class NotificationService extends AbstractPeoplbrainService {

	public static final String SERVICE_NAME = "notification";

	public NotificationService(PeoplbrainClient peoplbrainClient) {
		super(peoplbrainClient);
	}

	public Delete delete(Long id) {
		return new Delete(id);
	}

	public Find find() {
		return new Find();
	}

	public Get get() {
		return new Get();
	}

	public Hide hide(Long id, User userSession) {
		return new Hide(id, userSession);
	}

	public Read read(Long id) {
		return new Read(id);
	}

	public Read read(Long id, User userSession) {
		return new Read(id, userSession);
	}

	public Read read(Long[] ids, User userSession) {
		return new Read(ids, userSession);
	}

	public Register register() {
		return new Register();
	}

	public class Delete extends PeoplbrainDeleteRequest<Notification> {

		public Delete(Long id) {
			super(getPeoplbrainClient(), SERVICE_NAME, Notification.class, id);
		}
	}

	public class Find extends PeoplbrainFindRequest<Notification> {

		public Find() {
			super(getPeoplbrainClient(), SERVICE_NAME, Notification.class);
			addRequiredFields("sessionId");
		}

		/**
		 * Sends the flag as the "filter" find parameter. The explicit super call behaves the same
		 * as the unqualified calls used in the other services.
		 */
		public Find setFilter(Boolean filter) {
			return (Find) super.addFindParameter("filter", filter);
		}
	}

	public class Get extends PeoplbrainGetRequest<Notification> {

		public Get() {
			super(getPeoplbrainClient(), SERVICE_NAME, Notification.class);
			// Both values are only declared as required and nothing here sets them, so the caller
			// supplies the id and the session on the returned request.
			addRequiredFields("sessionId", "id");
		}
	}

	public class Hide extends PeoplbrainCollectionRequest<Notification> {

		public Hide(Long id, User userSession) {
			super(getPeoplbrainClient(), SERVICE_NAME, "hide", Notification.class);
			addRequiredFields("id", "sessionId");
			setId(id);
			setUserSession(userSession);
		}

		public Hide setId(Long id) {
			return (Hide) setParameter("id", id);
		}

		@Override
		public Hide setIp(String ip) {
			return (Hide) super.setIp(ip);
		}

		@Override
		public Hide setUserSession(User userSession) {
			return (Hide) super.setUserSession(userSession);
		}
	}

	public class Read extends PeoplbrainCollectionRequest<Notification> {

		/**
		 * This constructor sets the id but not the session even though "sessionId" is required, so
		 * setUserSession has to be called on the returned Read before it runs.
		 */
		public Read(Long id) {
			super(getPeoplbrainClient(), SERVICE_NAME, "read", Notification.class);
			addRequiredFields("id", "sessionId");
			setId(id);
		}

		public Read(Long id, User userSession) {
			super(getPeoplbrainClient(), SERVICE_NAME, "read", Notification.class);
			addRequiredFields("id", "sessionId");
			setId(id);
			setUserSession(userSession);
		}

		public Read(Long[] ids, User userSession) {
			super(getPeoplbrainClient(), SERVICE_NAME, "read", Notification.class);
			addRequiredFields("id", "sessionId");
			setIds(ids);
			setUserSession(userSession);
		}

		public Read setId(Long id) {
			return (Read) setParameter("id", id);
		}

		/**
		 * Writes the array under the same "id" key used by setId, so single and batched reads
		 * share one parameter name.
		 */
		public Read setIds(Long[] ids) {
			return (Read) setParameter("id", ids);
		}

		@Override
		public Read setIp(String ip) {
			return (Read) super.setIp(ip);
		}

		@Override
		public Read setUserSession(User userSession) {
			return (Read) super.setUserSession(userSession);
		}
	}

	public class Register extends PeoplbrainModelRequest<NotificationResult> {

		public Register() {
			super(getPeoplbrainClient(), SERVICE_NAME, "register", NotificationResult.class);
			addRequiredFields("sessionId");
		}

		public Register setRegisterId(String registerId) {
			return (Register) super.set("register_id", registerId);
		}

		/**
		 * The service code is passed as a raw int under "service", and nothing here limits its
		 * range.
		 */
		public Register setService(int service) {
			return (Register) super.set("service", service);
		}

		@Override
		public Register setUserSession(User userSession) {
			return (Register) super.setUserSession(userSession);
		}
	}
}
