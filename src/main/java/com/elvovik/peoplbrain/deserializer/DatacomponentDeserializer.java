/*
 * Chooses one of three result types from the JSON shape: an object with a "responses" key becomes
 * a DataComponent, an array becomes a ReportList, and any other object becomes a
 * ManufacturingOrderList. Each is mapped from the buffered tree with Jackson2Converter's
 * ObjectMapper. When the DataComponent or ManufacturingOrderList mapping fails, the stack trace is
 * printed and a bare Object is returned instead.
 */
package com.elvovik.peoplbrain.deserializer;

import com.elvovik.peoplbrain.bean.ManufacturingOrderList;
import com.elvovik.peoplbrain.json.Jackson2Converter;
import com.elvovik.peoplbrain.model.DataComponent;
import com.elvovik.peoplbrain.model.Report;
import com.elvovik.peoplbrain.model.ReportList;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.Iterator;

public class DatacomponentDeserializer extends JsonDeserializer<Object> {

    @Override
    public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        Object obj = new Object();
        JsonNode node = jp.readValueAsTree();
        if (node != null) {
            // has() with a string key is false on an array node, so arrays always skip this branch
            // and reach the array check below.
            if(node.has("responses")){
                try {
                    DataComponent dc = node.traverse(new Jackson2Converter().getObjectMapper()).readValueAs(DataComponent.class);
                    return dc;
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                }
            } else {

                if(node instanceof ArrayNode) {
                    Iterator<JsonNode> nodeIterator = node.elements();
                    ReportList list = new ReportList();

                    while(nodeIterator.hasNext()) {
                        JsonNode jsonNode = nodeIterator.next();
                        // Elements without a "pdf_file" key are dropped, so an empty array, or one
                        // where no element has that key, yields an empty ReportList. A mapping
                        // failure on a kept element is not caught here and propagates.
                        if(jsonNode != null && jsonNode.has("pdf_file")) {
                            list.addReport(jsonNode.traverse(new Jackson2Converter().getObjectMapper()).readValueAs(Report.class));
                        }
                    }

                    return list;
                } else {
                    try {
                        ManufacturingOrderList mol = node.traverse(new Jackson2Converter().getObjectMapper()).readValueAs(ManufacturingOrderList.class);
                        return mol;
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    }

                }

            }

        }
        return obj;
    }
}
