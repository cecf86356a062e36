/*
 * Assembles requests for the "media" remote service: searching page elements, fetching media as a
 * String, listing and putting files, and uploading data or signatures. Each factory method creates
 * an inner request bound to this service's client. Its constructor applies the caller's arguments
 * and then registers which fields must be present. Most requests take a User session and list
 * "sessionId" as required, while UploadSignature takes no User and offers setSessionId instead.
 * The overridden setIp and setUserSession only narrow the return type so chained calls stay on the
 * concrete request.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.bean.MediaGet;
import com.elvovik.peoplbrain.bean.MediaSearch;
import com.elvovik.peoplbrain.client.AbstractPeoplbrainRequest;
import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainCollectionRequest;
import com.elvovik.peoplbrain.client.PeoplbrainModelRequest;
import com.elvovik.peoplbrain.common.PeoplbrainSearchRequest;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.Media;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.User;

import java.io.File;
import java.math.BigDecimal;

/**
 * Requests for the Peoplbrain "media" service.
 */
public class MediaService extends AbstractPeoplbrainService {

	public static final String SERVICE_NAME = "media";

	public MediaService(PeoplbrainClient peoplbrainClient) {
		super(peoplbrainClient);
	}

	public Find find() {
		return new Find();
	}

	public Get get(MediaGet getOptions) {
		return new Get(getOptions);
	}

	public Ls ls(User userSession) {
		return new Ls(userSession);
	}

	public Put put(String name, String data, User userSession) {
		return new Put(name, data, userSession);
	}

	public Upload upload(File file, User userSession) {
		return new Upload(file, userSession);
	}

	public Upload upload(String data, User userSession) {
		return new Upload(data, userSession);
	}

	public UploadSignature uploadSignature(File file) {
		return new UploadSignature(file);
	}

	public UploadSignature uploadSignature(String data) {
		return new UploadSignature(data);
	}

	public class Find extends PeoplbrainSearchRequest<PageElement, MediaSearch> {

		public Find() {
			// Results are PageElement items filtered by a MediaSearch, and "type" is registered as
			// a required field for every search.
			super(getPeoplbrainClient(), SERVICE_NAME, PageElement.class);
			addRequiredFields("type");
		}
	}

	public class Get extends AbstractPeoplbrainRequest<String> {

		public Get(MediaGet getOptions) {
			super(getPeoplbrainClient(), SERVICE_NAME, "get", String.class);
			// The MediaGet options go through setFilter, which hands the whole object to
			// addParameters rather than setting named keys one by one.
			setFilter(getOptions);
		}

		/**
		 * This override declares the String result and delegates to executeRequest().
		 */
		public String execute() throws PeoplbrainException {
			return executeRequest();
		}

		public Get setFilter(MediaGet getOptions) {
			return (Get) addParameters(getOptions);
		}

		public Get setId(Long id) {
			return (Get) set("id", id);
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

	public class Ls extends PeoplbrainCollectionRequest<Media> {

		public Ls(User userSession) {
			// Lists Media through the "ls" action. The session is applied before "sessionId" is
			// marked required, and setDir adds an optional "dir" parameter.
			super(getPeoplbrainClient(), SERVICE_NAME, "ls", Media.class);
			setUserSession(userSession);
			addRequiredFields("sessionId");
		}

		public Ls setDir(String dir) {
			return (Ls) setParameter("dir", dir);
		}

		@Override
		public Ls setIp(String ip) {
			return (Ls) super.setIp(ip);
		}

		@Override
		public Ls setUserSession(User userSession) {
			return (Ls) super.setUserSession(userSession);
		}

	}

	public class Put extends PeoplbrainCollectionRequest<Media> {

		public Put(String name, String data, User userSession) {
			super(getPeoplbrainClient(), SERVICE_NAME, "put", Media.class);
			setUserSession(userSession);
			setName(name);
			setData(data);
			// All three of sessionId, data and name are required, and the constructor fills each
			// of them from its arguments, while "dir" stays optional.
			addRequiredFields("sessionId", "data", "name");
		}

		public Put setData(String data) {
			return (Put) setParameter("data", data);
		}

		public Put setDir(String dir) {
			return (Put) setParameter("dir", dir);
		}

		@Override
		public Put setIp(String ip) {
			return (Put) super.setIp(ip);
		}

		public Put setName(String name) {
			return (Put) setParameter("name", name);
		}

		@Override
		public Put setUserSession(User userSession) {
			return (Put) super.setUserSession(userSession);
		}
	}

	public class Upload extends PeoplbrainModelRequest<PageElement> {

		/**
		 * The File and String constructors differ only in which data overload they call. Both bind
		 * to the "upload" action with PageElement results and require sessionId and data.
		 */
		public Upload(File data, User userSession) {
			super(getPeoplbrainClient(), SERVICE_NAME, "upload", PageElement.class);
			setUserSession(userSession);
			setData(data);
			addRequiredFields("sessionId", "data");
		}

		public Upload(String data, User userSession) {
			super(getPeoplbrainClient(), SERVICE_NAME, "upload", PageElement.class);
			setUserSession(userSession);
			setData(data);
			addRequiredFields("sessionId", "data");
		}

		public Upload setData(File data) {
			return (Upload) set("data", data);
		}

		public Upload setData(String data) {
			return (Upload) set("data", data);
		}

		@Override
		public Upload setIp(String ip) {
			return (Upload) super.setIp(ip);
		}

		/**
		 * Latitude and longitude are optional BigDecimal values sent as "latitude" and
		 * "longitude", with no range check here.
		 */
		public Upload setLatitude(BigDecimal latitude) {
			return (Upload) set("latitude", latitude);
		}

		public Upload setLongitude(BigDecimal longitude) {
			return (Upload) set("longitude", longitude);
		}

		@Override
		public Upload setUserSession(User userSession) {
			return (Upload) super.setUserSession(userSession);
		}
	}

	public class UploadSignature extends PeoplbrainModelRequest<PageElement> {

		public UploadSignature(File data) {
			// Uses the same "upload" action and required fields as Upload but sets no User
			// session, so sessionId must be given through setSessionId before the request runs.
			super(getPeoplbrainClient(), SERVICE_NAME, "upload", PageElement.class);
			setData(data);
			addRequiredFields("sessionId", "data");
		}

		public UploadSignature(String data) {
			super(getPeoplbrainClient(), SERVICE_NAME, "upload", PageElement.class);
			setData(data);
			addRequiredFields("sessionId", "data");
		}

		public UploadSignature setData(File file) {
			return (UploadSignature) set("data", file);
		}

		public UploadSignature setData(String data) {
			return (UploadSignature) set("data", data);
		}

		/**
		 * Sets "sessionId" directly as a raw string, because this request's constructors take no
		 * User.
		 */
		public UploadSignature setSessionId(String sessionId) {
			return (UploadSignature) set("sessionId", sessionId);
		}
	}
}
