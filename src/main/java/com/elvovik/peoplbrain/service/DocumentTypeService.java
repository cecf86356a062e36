/*
 * Builds request objects for the documenttype service, covering create, delete, find, get and set.
 * Each factory method returns a new inner request that takes its client from this service, so one
 * request object is never handed out twice. Every write request (create, delete, set) lists
 * sessionId as required, and set also requires id; find and get add no required fields.
 */
package com.elvovik.peoplbrain.service;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.common.PeoplbrainCreateRequest;
import com.elvovik.peoplbrain.common.PeoplbrainDeleteRequest;
import com.elvovik.peoplbrain.common.PeoplbrainFindRequest;
import com.elvovik.peoplbrain.common.PeoplbrainGetRequest;
import com.elvovik.peoplbrain.common.PeoplbrainSetRequest;
import com.elvovik.peoplbrain.model.DocumentType;

public class DocumentTypeService extends AbstractPeoplbrainService {
    public static final String SERVICE_NAME = "documenttype";

    public DocumentTypeService(PeoplbrainClient peoplbrainClient) {
        super(peoplbrainClient);
    }

    public Create create() {
        return new Create();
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

    public Set set(DocumentType documentType) {
        return new Set(documentType);
    }

    public class Create extends PeoplbrainCreateRequest<DocumentType> {
        public Create() {
            // Null goes in the slot where Set passes its model, so a new Create starts without
            // one, and only sessionId is marked required.
            super(DocumentTypeService.this.getPeoplbrainClient(), SERVICE_NAME, DocumentType.class, null);
            addRequiredFields("sessionId");
        }
    }

    public class Delete extends PeoplbrainDeleteRequest<DocumentType> {

        public Delete(Long documentTypeId) {
            // The id given to delete() is passed straight to the base delete request; nothing here
            // checks it for null.
            super(DocumentTypeService.this.getPeoplbrainClient(), SERVICE_NAME, DocumentType.class, documentTypeId);
            addRequiredFields("sessionId");
        }
    }

    public class Find extends PeoplbrainFindRequest<DocumentType> {

        public Find() {
            super(DocumentTypeService.this.getPeoplbrainClient(), SERVICE_NAME, DocumentType.class);
        }
    }

    public class Get extends PeoplbrainGetRequest<DocumentType> {
        public Get() {
            super(DocumentTypeService.this.getPeoplbrainClient(), SERVICE_NAME, DocumentType.class);
        }
    }

    public class Set extends PeoplbrainSetRequest<DocumentType> {

        public Set(DocumentType documentType) {
            super(DocumentTypeService.this.getPeoplbrainClient(), SERVICE_NAME, DocumentType.class, documentType);
            addRequiredFields("id", "sessionId");
        }
    }
}
