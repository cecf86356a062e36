/*
 * Describes one field of a preview form: its kind (one of the FORM_TYPE constants), text maps,
 * option items, display flags and the answer currently being entered. updateCurrentAnswer and
 * updateFile record input and stamp the capture time, and reset clears all answer state for a
 * fresh attempt. The copy constructor gives a new field with its own text maps and option items,
 * but it shares the other objects with the source. Jackson skips currentAnswer and hasError, so
 * they live only in memory.
 */
package com.elvovik.peoplbrain.model;

import com.elvovik.peoplbrain.deserializer.RoomExpertFormDeserializer;
import com.elvovik.peoplbrain.model.remote.RoomExpertFormObject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * These two properties are neither read from nor written to JSON, so an answer in progress and its
 * error flag never travel with the form.
 */
@JsonIgnoreProperties({ "currentAnswer", "hasError" })
public class PreviewForm implements Serializable {

    // Values compared against type. Only the checkbox and radio values change behaviour in this
    // class, inside reset.
    public static final String FORM_TYPE_INPUT = "input";
    public static final String FORM_TYPE_TEXTAREA = "textarea";
    public static final String FORM_TYPE_SELECT = "select";
    public static final String FORM_TYPE_CHECKBOX = "checkbox";
    public static final String FORM_TYPE_RADIO = "radio";
    public static final String FORM_TYPE_BUTTON = "button";
    public static final String FORM_TYPE_VALIDATE_BUTTON = "button_validate";
    public static final String FORM_TYPE_TIMER = "timer";
    public static final String FORM_TYPE_UNIT = "unit";
    public static final String FORM_TYPE_WYSIWYG = "wysiwyg";
    public static final String FORM_TYPE_FILE = "file";
    public static final String FORM_TYPE_SIGNATURE = "draw";
    public static final String FORM_TYPE_DATE = "date";
    public static final String FORM_TYPE_RULE = "rule";

    public static final String MIME_TYPE_IMAGE_OR_VIDEO = "media";
    public static final String MIME_TYPE_IMAGE = "image";
    public static final String MIME_TYPE_VIDEO = "video";
    public static final String MIME_TYPE_FILE = "file";
    public static final String MIME_TYPE_ALL = "all";

    private String type;
    private HashMap<String, String> url;
    private HashMap<String, String> name;
    private HashMap<String, String> descriptionText;
    private HashMap<String, String> questionText;

    private Integer score;

    private List<PreviewFormItem> list;

    private Boolean question;
    private Boolean description;
    private Boolean random;
    private Boolean mandatory;

    private Object currentAnswer;
    private Boolean hasError;

    private File file;
    private String mimetypes;
    // These two flags start as false rather than null, unlike the other Boolean fields.
    private Boolean date = false;
    private Boolean hour = false;

    private String unit;

    // The room object is built by a custom deserializer rather than by Jackson's default bean
    // mapping.
    @JsonDeserialize(using = RoomExpertFormDeserializer.class)
    private RoomExpertFormObject room;

    private Response previousAnswer;

    // Set to the current time by updateCurrentAnswer and updateFile, and cleared by reset. Plain
    // setCurrentAnswer and setFile leave it unchanged.
    private Date datacaptureTimestamp;

    private Validator validator;

    public PreviewForm() {
        currentAnswer = null;
    }

    // Runs the default constructor and then copies every field from item, so a null item throws a
    // NullPointerException.
    public PreviewForm(PreviewForm item) {
        this();
        copyFrom(item);
    }

    // Deep-copies the four text maps and the option list, so adding or removing entries on the
    // copy does not touch the source. Everything else is copied by reference, including file,
    // validator, room and the timestamp Date. previousAnswer is not copied, so it stays null on
    // the copy.
    private void copyFrom(PreviewForm item){
        this.setType(item.getType());
        this.setQuestion(item.getQuestion());
        this.setDescription(item.getDescription());
        this.setMandatory(item.getMandatory());
        this.setRandom(item.getRandom());
        this.setScore(item.getScore());

        if(item.getUrl() != null){
            this.setUrl(new HashMap<String, String>(item.getUrl()));
        }

        if(item.getName() != null){
            this.setName(new HashMap<String, String>(item.getName()));
        }

        if(item.getDescriptionText() != null){
            this.setDescriptionText(new HashMap<String, String>(item.getDescriptionText()));
        }

        if(item.getQuestionText() != null){
            this.setQuestionText(new HashMap<String, String>(item.getQuestionText()));
        }

        // Each option goes through the PreviewFormItem copy constructor, so selecting options on
        // the copy leaves the source's options unmarked. A null element in the list would throw
        // here.
        if(item.getList() != null){
            ArrayList<PreviewFormItem> newListSet = new ArrayList<>();
            for(PreviewFormItem formitem : item.getList()){
                newListSet.add(new PreviewFormItem(formitem));
            }
            this.setList(newListSet);
        }

        this.setCurrentAnswer(item.getCurrentAnswer());
        this.setHasError(item.getHasError());
        this.setFile(item.getFile());
        this.setMimetypes(item.getMimetypes());
        this.setDate(item.getDate());
        this.setHour(item.getHour());
        this.setUnit(item.getUnit());
        this.setValidator(item.getValidator());
        this.setRoom(item.getRoom());
        this.setDatacaptureTimestamp(item.getDatacaptureTimestamp());
    }

    public Object getCurrentAnswer() {
        return currentAnswer;
    }

    public Date getDatacaptureTimestamp() {
        return datacaptureTimestamp;
    }

    public Boolean getDate() {
        return date;
    }

    public Boolean getDescription() {
        return description;
    }

    public HashMap<String, String> getDescriptionText() {
        return descriptionText;
    }

    public File getFile() {
        return file;
    }

    public Boolean getHasError() {
        return hasError;
    }

    public Boolean getHour() {
        return hour;
    }

    public List<PreviewFormItem> getList() {
        return list;
    }

    public Boolean getMandatory() {
        return mandatory;
    }

    public String getMimetypes() {
        return mimetypes;
    }

    public HashMap<String, String> getName() {
        return name;
    }

    public Response getPreviousAnswer() {
        return previousAnswer;
    }

    public Boolean getQuestion() {
        return question;
    }

    public HashMap<String, String> getQuestionText() {
        return questionText;
    }

    public Boolean getRandom() {
        return random;
    }

    public RoomExpertFormObject getRoom() {
        return room;
    }

    public Integer getScore() {
        return score;
    }

    public String getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    public HashMap<String, String> getUrl() {
        return url;
    }

    public Validator getValidator() {
        return validator;
    }

    // Clears the answer state. For checkbox and radio fields, it also clears the options that are
    // currently selected: options with answers [true, false, null] end as [null, false, null].
    // hasError becomes false, not null, while the answer, file, previous answer and timestamp
    // become null.
    public void reset() {

        if (getType()!=null &&
                (getType().equals(FORM_TYPE_CHECKBOX) || getType().equals(FORM_TYPE_RADIO)) &&
                getList() != null) {

            for (PreviewFormItem formItems : getList()) {
                if( formItems.getCurrentAnswer() != null && formItems.getCurrentAnswer())
                    formItems.setCurrentAnswer(null);
            }
        }
        setCurrentAnswer(null);
        setFile(null);
        setHasError(false);
        setPreviousAnswer(null);
        this.setDatacaptureTimestamp(null);
    }

    public void setCurrentAnswer(Object currentAnswer) {
        this.currentAnswer = currentAnswer;
    }

    public void setDatacaptureTimestamp(Date datacaptureTimestamp) {
        this.datacaptureTimestamp = datacaptureTimestamp;
    }

    public void setDate(Boolean date) {
        this.date = date;
    }

    public void setDescription(Boolean description) {
        this.description = description;
    }

    public void setDescriptionText(HashMap<String, String> descriptionText) {
        this.descriptionText = descriptionText;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setHasError(Boolean hasError) {
        this.hasError = hasError;
    }

    public void setHour(Boolean hour) {
        this.hour = hour;
    }

    public void setList(List<PreviewFormItem> list) {
        this.list = list;
    }

    public void setMandatory(Boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setMimetypes(String mimetypes) {
        this.mimetypes = mimetypes;
    }

    public void setName(HashMap<String, String> name) {
        this.name = name;
    }

    public void setPreviousAnswer(Response previousAnswer) {
        this.previousAnswer = previousAnswer;
    }

    public void setQuestion(Boolean question) {
        this.question = question;
    }

    public void setQuestionText(HashMap<String, String> questionText) {
        this.questionText = questionText;
    }

    public void setRandom(Boolean random) {
        this.random = random;
    }

    public void setRoom(RoomExpertFormObject room) {
        this.room = room;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUrl(HashMap<String, String> url) {
        this.url = url;
    }

    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    // Unlike setCurrentAnswer, this also records the capture instant, so use it for real user
    // input.
    public void updateCurrentAnswer(Object currentAnswer){

        this.currentAnswer = currentAnswer;
        this.setDatacaptureTimestamp(Calendar.getInstance().getTime());
    }

    // Like updateCurrentAnswer, this stores the file and stamps the capture time. A null file
    // still gets a fresh timestamp.
    public void updateFile(File file) {
        this.file = file;
        this.setDatacaptureTimestamp(Calendar.getInstance().getTime());
    }
}
