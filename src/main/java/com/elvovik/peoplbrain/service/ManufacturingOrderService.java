/*
 * Builds request objects for the "manufacturingorder" remote service. Each factory method on the
 * service creates an inner request bound to this service's client, and the caller chains setters
 * on that request before running it through the inherited base-class machinery. Delete, Find, Get,
 * Log, Publish and Set each fix the service name and the ManufacturingOrder result class in their
 * constructor, so the setters only add named parameters. The inner classes are non-static, so each
 * request has to be created from a service instance to reach getPeoplbrainClient().
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainModelRequest;
import com.elvovik.peoplbrain.common.PeoplbrainDeleteRequest;
import com.elvovik.peoplbrain.common.PeoplbrainFindRequest;
import com.elvovik.peoplbrain.common.PeoplbrainGetRequest;
import com.elvovik.peoplbrain.common.PeoplbrainSetRequest;
import com.elvovik.peoplbrain.model.ManufacturingOrder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This service call can be used to get, create and find your manufacturing
 * orders.
 */
public class ManufacturingOrderService extends AbstractPeoplbrainService {

	/**
	 * Every inner request passes this as its service segment, so changing it redirects all six
	 * request kinds at once.
	 */
	public static final String SERVICE_NAME = "manufacturingorder";

	public ManufacturingOrderService(PeoplbrainClient peoplbrainClient) {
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

	public Log log(Long id) {
		return new Log(id);
	}

	public Publish publish() {
		return new Publish();
	}

	public Set set() {
		return new Set();
	}

	/**
	 * Passing an existing order seeds the Set request with that model, whereas the no-argument
	 * set() starts from null.
	 */
	public Set set(ManufacturingOrder manufacturingOrder) {
		return new Set(manufacturingOrder);
	}

	public class Delete extends PeoplbrainDeleteRequest<ManufacturingOrder> {

		public Delete(Long partId) {
			super(getPeoplbrainClient(), SERVICE_NAME, ManufacturingOrder.class, partId);
		}
	}

	public class Find extends PeoplbrainFindRequest<ManufacturingOrder> {

		/**
		 * Unlike Get, this constructor names the "find" action explicitly when calling the base
		 * constructor.
		 */
		public Find() {
			super(getPeoplbrainClient(), SERVICE_NAME, "find", ManufacturingOrder.class);
		}

		/**
		 * Each setter casts the base-class result back to Find so a chain can keep using the
		 * subclass methods. The single-string and array overloads both write the same
		 * "manufacturing_order_status" key.
		 */
		public Find setManufacturingOrderStatus(String manufacturingOrderStatus) {
			return (Find) addFindParameter("manufacturing_order_status", manufacturingOrderStatus);
		}

		public Find setManufacturingOrderStatus(String[] manufacturingOrderStatus) {
			return (Find) addFindParameter("manufacturing_order_status", manufacturingOrderStatus);
		}

		public Find setType(Integer type) {
			return (Find) addFindParameter("type", type);
		}
	}

	public class Get extends PeoplbrainGetRequest<ManufacturingOrder> {

		public Get() {
			super(getPeoplbrainClient(), SERVICE_NAME, ManufacturingOrder.class);
		}

		public Get setManufacturingOrderStatus(String manufacturingOrderStatus) {
			return (Get) addGetParameter("manufacturing_order_status", manufacturingOrderStatus);
		}

		public Get setType(Integer type) {
			return (Get) addGetParameter("type", type);
		}
	}

	public class Log extends PeoplbrainModelRequest<ManufacturingOrder> {

		/**
		 * The id is applied right after construction, so a new Log already carries its "id"
		 * parameter. A later setId call writes the same key again.
		 */
		public Log(Long id) {
			super(getPeoplbrainClient(), SERVICE_NAME, "log", ManufacturingOrder.class);
			setId(id);
		}

		public Log setId(Long id) {
			return (Log) set("id", id);
		}
	}

	public class Publish extends PeoplbrainModelRequest<ManufacturingOrder> {

		public Publish() {
			super(getPeoplbrainClient(), SERVICE_NAME, "publish", ManufacturingOrder.class);
		}

		/**
		 * Publish takes no constructor arguments, so id, message, mode, revision_id and status are
		 * added only through these chained setters.
		 */
		public Publish setId(Long id) {
			return (Publish) set("id", id);
		}

		public Publish setMessage(String message) {
			return (Publish) set("message", message);
		}

		public Publish setMode(String mode) {
			return (Publish) set("mode", mode);
		}

		public Publish setRevisionId(Long revisionId) {
			return (Publish) set("revision_id", revisionId);
		}

		public Publish setStatus(String status) {
			return (Publish) set("status", status);
		}
	}

	public class Set extends PeoplbrainSetRequest<ManufacturingOrder> {

		public Set() {
			// Passes null as the model, so any fields on this request come from the setters below.
			super(getPeoplbrainClient(), SERVICE_NAME, ManufacturingOrder.class, null);
		}

		public Set(ManufacturingOrder manufacturingOrder) {
			super(getPeoplbrainClient(), SERVICE_NAME, ManufacturingOrder.class, manufacturingOrder);
		}

		public Set setDescription(HashMap<String, String> description) {
			return (Set) addSetParameter("description", description);
		}

		public Set setGuide(ArrayList<Integer> guide) {
			return (Set) addSetParameter("guide", guide);
		}

		public Set setId(Long id) {
			return (Set) addSetParameter("id", id);
		}

		public Set setName(HashMap<String, String> name) {
			return (Set) addSetParameter("name", name);
		}

		public Set setQuantity(Integer quantity) {
			return (Set) addSetParameter("quantity", quantity);
		}
	}
}
