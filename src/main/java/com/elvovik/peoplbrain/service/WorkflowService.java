/*
 * Builds request objects for the workflow service: each factory method returns a new inner request
 * bound to this service's client, and the request's setters chain fluently. FindResult and Find
 * both target the "find" operation but differ in result type (ResultPage versus WorkflowCycle) and
 * in how values are stored (set versus addFindParameter), while Set sends a Workflow to "set".
 * Callers configure a request and then run it through the request's inherited API.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainModelRequest;
import com.elvovik.peoplbrain.common.PeoplbrainFindRequest;
import com.elvovik.peoplbrain.model.DateRange;
import com.elvovik.peoplbrain.model.Param;
import com.elvovik.peoplbrain.model.ResultPage;
import com.elvovik.peoplbrain.model.Workflow;
import com.elvovik.peoplbrain.model.WorkflowCycle;

/**
 * Provides access to all available web services of the module workflow.
 * 
 */
public class WorkflowService extends AbstractPeoplbrainService {

    /** Name of service. */
    public static final String SERVICE_NAME = "workflow";

    /**
     * The client is held by the base class, and every inner request reads it back through
     * getPeoplbrainClient() when it is constructed.
     */
    public WorkflowService(final PeoplbrainClient peoplbrainClient) {
        super(peoplbrainClient);
    }

    /**
     * @return Request to find workflows
     */
    public Find find() {
        // A new request is created on every call, so instances are not shared between callers.
        return new Find();
    }

    public FindResult findResult() {
        return new FindResult();
    }

    /**
     * Inner (non-static) class: it needs the enclosing service instance to reach its client, so it
     * can only be created through an existing WorkflowService.
     */
    public class FindResult extends
            PeoplbrainModelRequest<ResultPage> {
        public FindResult() {
            super(getPeoplbrainClient(), SERVICE_NAME, "find",
                    ResultPage.class);
        }

        public FindResult setDateRange(final DateRange dateRange) {
            // The cast narrows set's result so calls can keep chaining FindResult setters.
            return (FindResult) set("date_range", dateRange);
        }

        public FindResult setFront(final Boolean front) {
            return (FindResult) set("front", front);
        }

        public FindResult setHowtoId(final Long howtoId) {
            return (FindResult) set("howto_id", howtoId);
        }

        public FindResult setId(final Long id) {
            return (FindResult) set("id", id);
        }

        public FindResult setLang(final String lang) {
            return (FindResult) set("lang", lang);
        }

        public FindResult setLimit(final int limit) {
            return (FindResult) set("limit", limit);
        }

        public FindResult setManufacturingOrderId(
                final Long manufacturingOrderId) {
            return (FindResult) set("manufacturing_order_id",
                    manufacturingOrderId);
        }

        public FindResult setPage(final String selectedPage) {
            return (FindResult) set("page", selectedPage);
        }

        public FindResult setParam(final Param param) {
            return (FindResult) set("param", param);
        }

        public FindResult setPlugin(final String plugin) {
            return (FindResult) set("plugin", plugin);
        }

        public FindResult setScale(final String scale) {
            return (FindResult) set("scale", scale);
        }

        public FindResult setStart(final int start) {
            return (FindResult) set("start", start);
        }
    }

    public class Find extends
            PeoplbrainFindRequest<WorkflowCycle> {
        public Find() {
            // Same operation name as FindResult, but results are typed as WorkflowCycle.
            super(getPeoplbrainClient(), SERVICE_NAME, "find",
                    WorkflowCycle.class);
        }

        public Find setForm(final Boolean form) {
            // Values go through addFindParameter rather than set, under the same snake_case keys
            // FindResult uses.
            return (Find) addFindParameter(
                    "form", form);

        }

        public Find setFront(final Boolean front) {
            return (Find) addFindParameter(
                    "front", front);
        }

        public Find setHowtoId(final Long howtoId) {
            return (Find) addFindParameter(
                    "howto_id", howtoId);
        }

        public Find setManufacturingOrderId(
                final Long manufacturingOrderId) {
            return (Find) addFindParameter(
                    "manufacturing_order_id",
                    manufacturingOrderId);
        }
    }

    public class Set extends PeoplbrainModelRequest<WorkflowCycle> {
        public Set(final Workflow workflow) {
            super(getPeoplbrainClient(), SERVICE_NAME, "set",
                    WorkflowCycle.class);
            // The whole Workflow object is handed to addParameters after the base constructor has
            // fixed the service and operation.
            addParameters(workflow);
        }
    }

    /**
     * Used to Execute Set Workflow
     * 
     * @param workflow
     */
    public Set set(final Workflow workflow) {
        // Each call builds a new Set request around the given workflow.
        return new Set(workflow);
    }
}
