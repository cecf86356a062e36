/*
 * Holds a document made of localized name and description maps, pages, tags, metadata, form
 * inputs, paths and workflow data, with Jackson annotations on its date and input fields for
 * reading and writing JSON. The copy constructor runs copyFrom to duplicate another instance: it
 * rebuilds pages, tags, metadata, inputs, paths and sizes element by element, copies most maps
 * into new containers, then resets every copied page. Lookup helpers walk the page list:
 * findPageByReference and getPageCurrentPath resolve page references, and findPageElement and
 * containsPictograms inspect page elements. equals and hashCode cover a chosen set of fields. The
 * is* predicates combine the Boolean permission flags with the publicationStatus strings defined
 * by the nested PublicationType and RevisionType enums.
 */
package com.elvovik.peoplbrain.model;

import com.elvovik.peoplbrain.bean.InputArrayList;
import com.elvovik.peoplbrain.bean.MetadataList;
import com.elvovik.peoplbrain.bean.Size;
import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.deserializer.InputHowtoDeserializer;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Extends PeoplbrainObject, from which getId and setId are inherited, since they are not declared
 * here; copyFrom, equals, hashCode and isDeletable all use them.
 */
public class HowTo extends PeoplbrainObject {

    /**
     * Leaves every field at its declared default: the collection fields start as empty maps and
     * lists, the others as null, and uniqueKey takes a value from the clock plus a random number.
     */
    public HowTo() {

    }

    /**
     * Builds a detached copy in a fixed order: this() sets the defaults, copyFrom overwrites them
     * from the source, and only then does resetPages run. By that point copyFrom has swapped in
     * new Page objects, so reset reaches the copies and not the source's pages. Running resetPages
     * before copyFrom would only walk the default empty list. The source must be non-null, because
     * copyFrom dereferences it at once.
     */
    public HowTo(HowTo copy) {
        this();
        this.copyFrom(copy);
        resetPages();
    }

    /**
     * Calls reset on each page of this instance. When reached from the copy constructor the list
     * is never null, because copyFrom replaces the default empty list only with a non-null one.
     */
    private void resetPages() {
        for (Page page : this.getPages()) {
            page.reset();
        }
    }

    /**
     * Copies values from copy into this in three styles. Plain values and single objects are
     * assigned by reference. Maps and the subscription list go into new containers that hold the
     * same entries. Pages, tags, metadata, inputs, paths and sizes have each element passed
     * through its own copy constructor. offline, currentPath, selections, cycles, revisionGraph
     * and uniqueKey are not carried over.
     */
    private void copyFrom(HowTo copy) {
        // These assignments have no null checks, so a null in the source stays null here, and
        // objects such as user, group, category and completion end up as the same instances in
        // both.
        this.setId(copy.getId());
        this.setRevisionId(copy.getRevisionId());
        this.setRevision(copy.getRevision());
        this.setUser(copy.getUser());
        this.setGroup(copy.getGroup());
        this.setVisibility(copy.getVisibility());
        this.setDifficulty(copy.getDifficulty());
        this.setCompletion(copy.getCompletion());
        this.setCategory(copy.getCategory());
        this.setDocumenttype(copy.getDocumenttype());
        this.setNbView(copy.getNbView());
        this.setCreatedAt(copy.getCreatedAt());
        this.setExpiresAt(copy.getExpiresAt());
        this.setNbLike(copy.getNbLike());
        this.setNbRead(copy.getNbRead());
        this.setUpdatedAt(copy.getUpdatedAt());
        this.setDate(copy.getDate());
        this.setCreatedAtTimestamp(copy.getCreatedAtTimestamp());
        this.setUpdatedAtTimestamp(copy.getUpdatedAtTimestamp());
        this.setWidth(copy.getWidth());
        this.setHeight(copy.getHeight());
        this.setRobots(copy.getRobots());
        this.setEditable(copy.getEditable());
        this.setVerifiable(copy.getVerifiable());
        this.setPublishable(copy.getPublishable());
        this.setFavorite(copy.getFavorite());
        this.setIsActive(copy.getIsActive());
        this.setActiveComments(copy.getActiveComments());
        this.setActiveGif(copy.getActiveGif());
        this.setActivePdf(copy.getActivePdf());
        this.setActivePptx(copy.getActivePptx());
        this.setNavigationBar(copy.getNavigationBar());
        this.setIsGuide(copy.getIsGuide());
        this.setIsForm(copy.getIsForm());
        this.setMinScore(copy.getMinScore());
        this.setMaxScore(copy.getMaxScore());
        this.setShowResults(copy.getShowResults());
        this.setSummary(copy.getSummary());
        // The attached-file list is handed over by reference, so an element added through either
        // instance shows up in both.
        this.setAttachedFiles(copy.getAttachedFiles());

        this.setFlecc(copy.getFlecc());
        this.setRevisionType(copy.getRevisionType());
        this.setPublicationStatus(copy.getPublicationStatus());
        this.setLastRevision(copy.getLastRevision());
        this.setLastRevisionPublicationStatus(copy.getLastRevisionPublicationStatus());
        this.setReviewed(copy.getReviewed());
        this.setCanceled(copy.getCanceled());
        this.setVerified(copy.getVerified());
        this.setValidated(copy.getValidated());
        this.setTraining(copy.getTraining());
        this.setTrainingDiapoId(copy.getTrainingDiapoId());
        this.setNewInThisVersion(copy.getNewInThisVersion());

        // The null checks in this block mean that a null source map leaves this copy's default
        // empty HashMap in place, so the copy returns an empty map where the source returned null.
        if (copy.getName() != null) {
            this.setName(new HashMap<String, String>(copy.getName()));
        }
        if (copy.getDescription() != null) {
            this.setDescription(new HashMap<String, String>(copy.getDescription()));
        }
        if (copy.getSlug() != null) {
            this.setSlug(copy.getSlug());
        }

        // The language list is shared by reference rather than copied, unlike the maps around it;
        // a null source keeps the default empty list.
        if (copy.getLangs() != null) {
            this.setLangs(copy.getLangs());
        }

        if (copy.getNbComm() != null) {
            this.setNbComm(new HashMap<String, Long>(copy.getNbComm()));
        }

        if (copy.getUrl() != null) {
            this.setUrl(new HashMap<String, String>(copy.getUrl()));
        }

        if (copy.getPdf() != null) {
            this.setPdf(new HashMap<String, String>(copy.getPdf()));
        }

        if (copy.getPptx() != null) {
            this.setPptx(new HashMap<String, String>(copy.getPptx()));
        }

        if (copy.getScorm() != null) {
            this.setScorm(new HashMap<String, String>(copy.getScorm()));
        }
        // new HashMap copies only the outer map: the inner per-key maps of qrcode, and of gif
        // below, remain the same objects in source and copy.
        if (copy.getQrcode() != null) {
            this.setQrcode(new HashMap<String, Map<String, String>>(copy.getQrcode()));
        }

        if (copy.getGif() != null) {
            this.setGif(new HashMap<String, Map<String, String>>(copy.getGif()));
        }

        // Each Size is rebuilt through its copy constructor, so both instances hold distinct Size
        // objects under the same keys; the result is always a HashMap, whatever map type the
        // source used.
        if (copy.getSizes() != null) {
            Map<String, Size> sizes = new HashMap<String, Size>();
            for (String key : copy.getSizes().keySet()) {
                sizes.put(key, new Size(copy.getSizes().get(key)));
            }
            this.setSizes(sizes);
        }
        // The subscription list becomes a new LinkedList, but each Subscription element inside it
        // is shared with the source.
        if (copy.getSubscriptions() != null) {
            this.setSubscriptions(new LinkedList<Subscription>(copy.getSubscriptions()));
        }
        if (copy.getEmbed() != null) {
            this.setEmbed(new HashMap<String, String>(copy.getEmbed()));
        }

        // Pages are rebuilt one by one with new Page(page) into an ArrayList, which replaces the
        // default LinkedList. These new objects are the ones resetPages later resets, so the
        // source's Page objects stay out of that loop.
        if (copy.getPages() != null) {
            List<Page> pages = new ArrayList<Page>();
            for (Page page : copy.getPages()) {
                pages.add(new Page(page));
            }
            this.setPages(pages);
        }
        if (copy.getTags() != null) {
            List<Tag> tags = new ArrayList<Tag>();
            for (Tag tag : copy.getTags()) {
                tags.add(new Tag(tag));
            }
            this.setTags(tags);
        }

        // Each metadata entry is copied through the Metadata constructor when it is a Metadata
        // instance, and through the BasicMetadata constructor otherwise, so every entry keeps its
        // runtime class in the new MetadataList.
        if (copy.getMetadata() != null) {
            MetadataList metadataList = new MetadataList();
            for (BasicMetadata basicMetadata : copy.getMetadata()) {
                if (basicMetadata instanceof Metadata) {
                    metadataList.add(new Metadata((Metadata) basicMetadata));
                }
                else {
                    metadataList.add(new BasicMetadata(basicMetadata));
                }
            }
            this.setMetadata(metadataList);
        }

        if (copy.getPreview() != null) {
            this.setPreview(new HashMap<String, String>(copy.getPreview()));
        }
        // Boolean and Double values are immutable, so assigning them directly gives the copy an
        // independent value.
        if (copy.getOneTime() != null) {
            this.setOneTime(copy.getOneTime());
        }
        if (copy.getTotalTime() != null) {
            this.setTotalTime(copy.getTotalTime());
        }
        if (copy.getOpViewShowProgress() != null) {
            this.setOpViewShowProgress(copy.getOpViewShowProgress());
        }
        if (copy.getOpViewShowTiming() != null) {
            this.setOpViewShowTiming(copy.getOpViewShowTiming());
        }
        if (copy.getArchived() != null) {
            this.setArchived(copy.getArchived());
        }
        // The input type list is shared by reference, not copied.
        if (copy.getInputTypes() != null) {
            this.setInputTypes(copy.getInputTypes());
        }

        // Each InputHowto goes through its copy constructor into a fresh InputArrayList, the same
        // list type that the JSON deserializer produces for the input field.
        if (copy.getInput() != null) {
            InputArrayList inputHowtos = new InputArrayList();
            for (InputHowto inputHowto : copy.getInput()) {
                inputHowtos.add(new InputHowto(inputHowto));
            }
            this.setInput(inputHowtos);
        }

        // The lock date and lock user are assigned even when null, so the copy carries the
        // source's lock state exactly.
        this.setLockExpires(copy.getLockExpires());

        this.setLockUser(copy.getLockUser());

        // Paths are rebuilt element by element. currentPath is not copied, so getPageCurrentPath
        // on a fresh copy falls back to the full page list until setCurrentPath is called.
        if (copy.getPaths() != null) {
            ArrayList<Path> paths = new ArrayList<Path>();
            for (Path path : copy.getPaths()) {
                paths.add(new Path(path));
            }
            this.setPaths(paths);
        }
    }

    /**
     * The navigationBar field holds a plain Integer, so these constants relate to it only through
     * getValue; for example, HIDDEN gives 3.
     */
    public enum NavigationBarType {
        DEFAULT(1), DISPLAYED(2), HIDDEN(3), COMPLETELY_HIDDEN(4);
        private final Integer value;

        private NavigationBarType(Integer i) {
            this.value = i;
        }

        public Integer getValue() {
            return value;
        }
    }

    /**
     * The codes are int values, while the visibility field is a Long. Comparing the two needs a
     * widening such as (long) PRIVATE.getValue(), because Long.equals on a boxed Integer is always
     * false.
     */
    public enum Visibility {
        PUBLIC(1), PRIVATE(2), DRAFT(3), SECURED(4);
        private final int value;

        private Visibility(int i) {
            this.value = i;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * Maps each mode to its lowercase string code through getValue.
     */
    public enum PublishMode {
        DEFAULT("default"), REVERT("revert");
        private final String value;

        private PublishMode(String s) {
            this.value = s;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Lowercase status strings. isArchived, isEditable, isPublishable and isVerifiable compare
     * publicationStatus and lastRevisionPublicationStatus against getValue() of these constants
     * using case-sensitive equals, so "Archived" would not match ARCHIVED.
     */
    public enum PublicationType {
        PUBLISHED("published"),
        REVIEWED("reviewed"),
        VERIFIED("verified"),
        ARCHIVED("archived"),
        DRAFT("draft"),
        TRAINING("training");

        private final String value;

        private PublicationType(String s) {
            this.value = s;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * isArchivable checks revisionType against MAJOR.getValue(), the string "major"; MINOR or any
     * other string makes a document not archivable.
     */
    public enum RevisionType {
        MAJOR("major"), MINOR("minor");

        private final String value;

        private RevisionType(String s) {
            this.value = s;
        }

        public String getValue() {
            return value;
        }
    }

    // Per-instance random key
    private Long uniqueKey = new Date().getTime() + Long.parseLong((Math.round((Math.random() * 100000.0)) + ""));

    /**
     * Returns the key fixed at construction: the current time in milliseconds plus Math.random()
     * times 100000, rounded, which gives an addend from 0 to 100000. For example, a clock reading
     * of 1000 and a draw of 0.25 give 1000 + 25000 = 26000. Instances made by the copy constructor
     * draw their own key.
     */
    private Long getUniqueKey() {
        return uniqueKey;
    }

    /**
     * Scans the pages in order and returns true at the first non-null element whose type equals
     * "json". Pages whose element list is null or empty, and elements with a null type, are passed
     * over. A document with no pages gives false.
     */
    public boolean containsPictograms() {
        if (this.getPages() != null && !this.getPages().isEmpty()) {
            for (Page page : this.getPages()) {
                if (page.getElements() != null && page.getElements().size() > 0) {
                    for (PageElement pageElement : page.getElements()) {
                        if (pageElement != null && pageElement.getType() != null && pageElement.getType().equals("json")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Compares field by field in a fixed order, and at the first difference prints a line naming
     * that field to standard output and returns false. Only an object of exactly the same runtime
     * class can be equal, so a subclass instance never equals a HowTo. maxScore, slug, publication
     * status, timestamps, counters and the url, pdf, pptx, scorm, qrcode, gif, embed and sizes
     * maps take no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            System.out.println("NOT EQUALS ON : OBJ : " + getClass() + " == " + ((o != null) ? o.getClass() : null));
            return false;
        }

        HowTo howToObj = (HowTo) o;

        // Each check below is null-safe in both directions: two nulls match, a single null does
        // not match, and otherwise the field's own equals decides.
        if (this.getId() != null ? !this.getId().equals(howToObj.getId()) : howToObj.getId() != null) {
            System.out.println("NOT EQUALS ON : ID");
            return false;
        }
        if (this.getRevisionId() != null ? !this.getRevisionId().equals(howToObj.getRevisionId()) : howToObj.getRevisionId() != null) {
            System.out.println("NOT EQUALS ON : REVISIONID");
            return false;
        }
        if (this.getRevision() != null ? !this.getRevision().equals(howToObj.getRevision()) : howToObj.getRevision() != null) {
            System.out.println("NOT EQUALS ON : REVISION");
            return false;
        }
        if (this.getUser() != null ? !this.getUser().equals(howToObj.getUser()) : howToObj.getUser() != null) {
            System.out.println("NOT EQUALS ON : USER");
            return false;
        }
        // A group with id 0 counts as no group
        if (((this.getGroup() == null && howToObj.getGroup() == null)
            || (this.getGroup() != null && this.getGroup().getId() == 0
                && howToObj.getGroup() == null)
            || (this.getGroup() == null && howToObj.getGroup() != null
                && howToObj.getGroup().getId() == 0))
            || (this.getGroup() != null ? this.getGroup().equals(howToObj.getGroup())
                : howToObj.getGroup() == null)) {
        } else {
            // Reached unless both groups are null, the groups are equal, or one group has id 0
            // while the other is null. The id-0 allowance applies to either side.
            System.out.println("NOT EQUALS ON : GROUP");
            return false;
        }
        // Localized maps compare by content through Map.equals, so two name maps with the same
        // keys and texts match whatever their map classes are.
        if (this.getName() != null ? !this.getName().equals(howToObj.getName()) : howToObj.getName() != null) {
            System.out.println("NOT EQUALS ON : NAME");
            return false;
        }
        if (this.getVisibility() != null ? !this.getVisibility().equals(
                howToObj.getVisibility()) : howToObj.getVisibility() != null) {
            System.out.println("NOT EQUALS ON : VISIBILITY");
            return false;
        }
        if (this.getDifficulty() != null ? !this.getDifficulty().equals(
                howToObj.getDifficulty()) : howToObj.getDifficulty() != null) {
            System.out.println("NOT EQUALS ON : DIFFICULTY");
            return false;
        }
        if (this.getDocumenttype() != null ? !this.getDocumenttype().equals(
                howToObj.getDocumenttype()) : howToObj.getDocumenttype() != null) {
            System.out.println("NOT EQUALS ON : DOCUMENT TYPE");
            return false;
        }
        if (this.getCompletion() != null ? !this.getCompletion().equals(
                howToObj.getCompletion()) : howToObj.getCompletion() != null) {
            System.out.println("NOT EQUALS ON : COMPLETION");
            return false;
        }
        if (this.getDescription() != null ? !this.getDescription().equals(
                howToObj.getDescription()) : howToObj.getDescription() != null) {
            System.out.println("NOT EQUALS ON : DESCRIPTION");
            return false;
        }
        if (this.getCategory() != null ? !this.getCategory().equals(
                howToObj.getCategory()) : howToObj.getCategory() != null) {
            System.out.println("NOT EQUALS ON : CATEGORY");
            return false;
        }
        // Page lists compare element by element and in order through List.equals. A default
        // LinkedList and an ArrayList filled by copyFrom therefore match when they hold equal
        // pages in the same sequence.
        if (this.getPages() != null ? !this.getPages().equals(
                howToObj.getPages()) : howToObj.getPages() != null) {
            System.out.println("NOT EQUALS ON : PAGES");
            return false;
        }
        if (this.getTags() != null ? !this.getTags().equals(
                howToObj.getTags()) : howToObj.getTags() != null) {
            System.out.println("NOT EQUALS ON : TAGS");
            return false;
        }
        // getIsActive reads the same active field that getActive returns.
        if (this.getIsActive() != null ? !this.getIsActive().equals(
                howToObj.getIsActive()) : howToObj.getIsActive() != null) {
            System.out.println("NOT EQUALS ON : ACTIVE");
            return false;
        }
        if (this.getActiveComments() != null ? !this.getActiveComments().equals(
                howToObj.getActiveComments()) : howToObj.getActiveComments() != null) {
            System.out.println("NOT EQUALS ON : COMMENTS");
            return false;
        }
        if (this.getActiveGif() != null ? !this.getActiveGif().equals(
                howToObj.getActiveGif()) : howToObj.getActiveGif() != null) {
            System.out.println("NOT EQUALS ON : GIF");
            return false;
        }
        if (this.getActivePdf() != null ? !this.getActivePdf().equals(
                howToObj.getActivePdf()) : howToObj.getActivePdf() != null) {
            System.out.println("NOT EQUALS ON : PDF");
            return false;
        }
        if (this.getActivePptx() != null ? !this.getActivePptx().equals(
                howToObj.getActivePptx()) : howToObj.getActivePptx() != null) {
            System.out.println("NOT EQUALS ON : PPTX");
            return false;
        }
        if (this.getPreview() != null ? !this.getPreview().equals(
                howToObj.getPreview()) : howToObj.getPreview() != null) {
            System.out.println("NOT EQUALS ON : PREVIEW");
            return false;
        }
        // MetadataList equality decides this check, so it depends on that list type's equals and
        // on the equals of its entries.
        if (this.getMetadata() != null ? !this.getMetadata().equals(
                howToObj.getMetadata()) : howToObj.getMetadata() != null) {
            System.out.println("NOT EQUALS ON : METADATA");
            return false;
        }
        if (this.getMinScore() != null ? !this.getMinScore().equals(
                howToObj.getMinScore()) : howToObj.getMinScore() != null) {
            System.out.println("NOT EQUALS ON : getMinScore");
            return false;
        }
        if (this.getShowResults() != null ? !this.getShowResults().equals(
                howToObj.getShowResults()) : howToObj.getShowResults() != null) {
            System.out.println("NOT EQUALS ON : getShowResults");
            return false;
        }
        if (this.getOneTime() != null ? !this.getOneTime().equals(
                howToObj.getOneTime()) : howToObj.getOneTime() != null) {
            System.out.println("NOT EQUALS ON : getOneTime");
            return false;
        }
        if (this.getTotalTime() != null ? !this.getTotalTime().equals(
                howToObj.getTotalTime()) : howToObj.getTotalTime() != null) {
            System.out.println("NOT EQUALS ON : getTotalTime");
            return false;
        }
        if (this.getOpViewShowProgress() != null ? !this.getOpViewShowProgress().equals(
                howToObj.getOpViewShowProgress()) : howToObj.getOpViewShowProgress() != null) {
            System.out.println("NOT EQUALS ON : getOpViewShowProgress");
            return false;
        }
        if (this.getOpViewShowTiming() != null ? !this.getOpViewShowTiming().equals(
                howToObj.getOpViewShowTiming()) : howToObj.getOpViewShowTiming() != null) {
            System.out.println("NOT EQUALS ON : getOpViewShowTiming");
            return false;
        }
        if (this.getArchived() != null ? !this.getArchived().equals(
                howToObj.getArchived()) : howToObj.getArchived() != null) {
            System.out.println("NOT EQUALS ON : getArchived");
            return false;
        }
        if (this.getInput() != null ? !this.getInput().equals(
                howToObj.getInput()) : howToObj.getInput() != null) {
            System.out.println("NOT EQUALS ON : getInput");
            return false;
        }
        if (this.getInputTypes() != null ? !this.getInputTypes().equals(
                howToObj.getInputTypes()) : howToObj.getInputTypes() != null) {
            System.out.println("NOT EQUALS ON : getInputTypes");
            return false;
        }
        if (this.getLangs() != null ? !this.getLangs().equals(
                howToObj.getLangs()) : howToObj.getLangs() != null) {
            System.out.println("NOT EQUALS ON : getLangs");
            return false;
        }
        if (this.getAttachedFiles() != null ? !this.getAttachedFiles().equals(
                howToObj.getAttachedFiles()) : howToObj.getAttachedFiles() != null) {
            System.out.println("NOT EQUALS ON : getAttachedFiles");
            return false;
        }
        if (this.getTraining() != null ? !this.getTraining().equals(
                howToObj.getTraining()) : howToObj.getTraining() != null) {
            System.out.println("NOT EQUALS ON : getTraining");
            return false;
        }
        if (this.getTrainingDiapoId() != null ? !this.getTrainingDiapoId().equals(
                howToObj.getTrainingDiapoId()) : howToObj.getTrainingDiapoId() != null) {
            System.out.println("NOT EQUALS ON : getTrainingDiapoId()");
            return false;
        }
        if (this.getNewInThisVersion() != null ? !this.getNewInThisVersion().equals(
                howToObj.getNewInThisVersion()) : howToObj.getNewInThisVersion() != null) {
            System.out.println("NOT EQUALS ON : getNewInThisVersion()");
            return false;
        }

        // This last check returns its own result directly and prints nothing on a mismatch, unlike
        // every check above it.
        if (this.getNavigationBar() != null) {
            return this.getNavigationBar().equals(howToObj.getNavigationBar());
        }
        else if (howToObj.getNavigationBar() != null) {
            return false;
        }

        return true;
    }

    /**
     * Returns the first page whose reference equals the argument, or null. A null reference, a
     * null or empty page list, or a null page entry never produces a match.
     */
    public Page findPageByReference(String reference) {
        if (this.getPages() != null && this.getPages().size() > 0) {
            for (Page page : this.getPages()) {
                if (reference != null && page != null && reference
                        .equals(page.getReference())) {
                    return page;
                }
            }
        }
        return null;
    }

    /**
     * Delegates to each non-null page's findPageElement and returns the first hit in page order,
     * or null when no page finds the reference.
     */
    public PageElement findPageElement(String reference) {
        for (Page page : this.getPages()) {
            if (page != null) {
                PageElement pageElement = page.findPageElement(reference);
                if (pageElement != null) {
                    return pageElement;
                }
            }
        }
        return null;
    }

    /**
     * getActive and getIsActive both read the active field, and setActive and setIsActive both
     * write it, so the two accessor pairs always report the same value.
     */
    public Boolean getActive() {
        return active;
    }

    public Boolean getActiveComments() {
        return activeComments;
    }

    public Boolean getActiveGif() {
        return activeGif;
    }

    public Boolean getActivePdf() {
        return activePdf;
    }

    public Boolean getActivePptx() {
        return activePptx;
    }

    public PublishLog getArchived() {
        return archived;
    }

    public ArrayList<AttachedFile> getAttachedFiles() {
        return attachedFiles;
    }

    public PublishLog getCanceled() {
        return canceled;
    }

    public Category getCategory() {
        return category;
    }

    public Completion getCompletion() {
        return completion;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Long getCreatedAtTimestamp() {
        return createdAtTimestamp;
    }

    public Path getCurrentPath() {
        return currentPath;
    }

    public PeoplbrainCollection<WorkflowCycle> getCycles() {
        return cycles;
    }

    public Long getDate() {
        return date;
    }

    public Map<String, String> getDescription() {
        return description;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public DocumentType getDocumenttype() {
        return documentType;
    }

    public Boolean getEditable() {
        return editable;
    }

    public Map<String, String> getEmbed() {
        return embed;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public Boolean getFlecc() {
        return flecc;
    }

    public Map<String, Map<String, String>> getGif() {
        return gif;
    }

    public Group getGroup() {
        return group;
    }

    public Integer getHeight() {
        return height;
    }

    public InputArrayList getInput() {
        return input;
    }

    public ArrayList<Integer> getInputTypes() {
        return inputTypes;
    }

    public Boolean getIsActive() {
        return this.active;
    }

    public Boolean getIsForm() {
        return isForm;
    }

    public Boolean getIsGuide() {
        return isGuide;
    }

    public ArrayList<String> getLangs() {
        return langs;
    }

    public Long getLastRevision() {
        return lastRevision;
    }

    public String getLastRevisionPublicationStatus() {
        return lastRevisionPublicationStatus;
    }

    /**
     * Returns the name for the given locale when it is present and non-empty; otherwise it returns
     * the first non-null, non-empty value in the map's iteration order, which a HashMap does not
     * define. For example, names {"fr": "Titre", "en": ""} with locale "en" skips the empty
     * English entry and returns "Titre". It returns null when the map is null or holds no usable
     * text.
     */
    public String getLocaleName(String locale) {
        if (getName() != null) {
            if(getName().containsKey(locale) && getName().get(locale) != null && !getName().get(locale).equals("")){
                return  getName().get(locale);
            } else if(getName().size() > 0) {
                for(String azerty : getName().values()) {
                    if(azerty != null && !azerty.equals("")) {
                        return azerty;
                    }
                }
            }
        }
        return null;
    }

    public Date getLockExpires() {
        return lockExpires;
    }

    public User getLockUser() {
        return lockUser;
    }

    public Long getMaxScore() {
        return maxScore;
    }

    public MetadataList getMetadata() {
        return metadata;
    }

    public Long getMinScore() {
        return minScore;
    }

    /**
     * getName and setName use the names field; getLocaleName reads through getName.
     */
    public Map<String, String> getName() {
        return names;
    }

    public Integer getNavigationBar() {
        return navigationBar;
    }

    /**
     * getNbComm and setNbComm read and write commentCounts; likewise getNbView uses views and
     * getRevision uses revisionLabel.
     */
    public Map<String, Long> getNbComm() {
        return commentCounts;
    }

    public Long getNbLike() {
        return nbLike;
    }

    public Long getNbRead() {
        return nbRead;
    }

    public Long getNbView() {
        return views;
    }

    public HashMap<String, String> getNewInThisVersion() {
        return newInThisVersion;
    }

    public Boolean getOffline() {
        return offline;
    }

    public Boolean getOneTime() {
        return oneTime;
    }

    public Boolean getOpViewShowProgress() {
        return opViewShowProgress;
    }

    public Boolean getOpViewShowTiming() {
        return opViewShowTiming;
    }

    /**
     * Resolves the current path's page references, in path order, through findPageByReference, and
     * silently drops references that match no page. For example, path pages ["p2", "p9", "p1"]
     * with no page "p9" yield the pages for p2 and p1. When there is no current path or its list
     * is null or empty, it returns getPages() itself, the live list, rather than a new one.
     */
    public List<Page> getPageCurrentPath(){
        if(this.getCurrentPath() != null && this.getCurrentPath().getPages() != null && this.getCurrentPath().getPages().size() > 0){
            List<Page> pages = new ArrayList<Page>();

            for(String refPage : this.getCurrentPath().getPages()){
                Page p = this.findPageByReference(refPage);
                if (p != null){
                    pages.add(p);
                }
            }
            return pages;
        } else {
            return this.getPages();
        }

    }

    /**
     * Returns the live list, not a copy, so callers that add or remove pages change this instance
     * and everything that reads it, such as the lookups and equals.
     */
    public List<Page> getPages() {
        return pages;
    }

    public List<Path> getPaths() {
        return paths;
    }

    public Map<String, String> getPdf() {
        return pdf;
    }

    public Map<String, String> getPptx() {
        return pptx;
    }

    public Map<String, String> getPreview() {
        return preview;
    }

    public String getPublicationStatus() {
        return publicationStatus;
    }

    public Boolean getPublishable() {
        return publishable;
    }

    public Map<String, Map<String, String>> getQrcode() {
        return qrcode;
    }

    public PublishLog getReviewed() {
        return reviewed;
    }

    public String getRevision() {
        return revisionLabel;
    }

    public PeoplbrainCollection<RevisionGraph> getRevisionGraph() {
        return revisionGraph;
    }

    public Long getRevisionId() {
        return revisionId;
    }

    public String getRevisionType() {
        return revisionType;
    }

    public Boolean getRobots() {
        return robots;
    }

    public Map<String, String> getScorm() {
        return scorm;
    }

    public PeoplbrainCollection<Selection> getSelections() {
        return selections;
    }

    public Boolean getShowResults() {
        return showResults;
    }

    public Map<String, Size> getSizes() {
        return sizes;
    }

    public String getSlug() {
        return slug;
    }

    public List<Subscription> getSubscriptions() {
        return subscriptions;
    }

    public String getSummary() {
        return summary;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public Double getTotalTime() {
        return totalTime;
    }

    public PublishLog getTraining() {
        return training;
    }

    public Long getTrainingDiapoId() {
        return trainingDiapoId;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Long getUpdatedAtTimestamp() {
        return updatedAtTimestamp;
    }

    public Map<String, String> getUrl() {
        return url;
    }

    public User getUser() {
        return user;
    }

    public PublishLog getValidated() {
        return validated;
    }

    public Boolean getVerifiable() {
        return verifiable;
    }

    public PublishLog getVerified() {
        return verified;
    }

    public Long getVisibility() {
        return visibility;
    }

    public Integer getWidth() {
        return width;
    }

    /**
     * Hashes a subset of the fields compared in equals, in the same order: metadata and langs are
     * compared there but left out here. Each step multiplies the running value by 31 and adds the
     * next field's hash, or 0 for null; for example, id 5 and revisionId 7 give 5 * 31 + 7 = 162
     * after two steps. int overflow simply wraps around.
     */
    @Override
    public int hashCode() {
        int result = (getId() != null ? getId().hashCode() : 0);
        result = 31 * result + (getRevisionId() != null ? getRevisionId().hashCode() : 0);
        result = 31 * result + (getRevision() != null ? getRevision().hashCode() : 0);
        result = 31 * result + (getUser() != null ? getUser().hashCode() : 0);
        result = 31 * result + (getGroup() != null ? getGroup().hashCode() : 0);
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        result = 31 * result + (getVisibility() != null ? getVisibility().hashCode() : 0);
        result = 31 * result + (getDifficulty() != null ? getDifficulty().hashCode() : 0);
        result = 31 * result + (getDocumenttype() != null ? getDocumenttype().hashCode() : 0);
        result = 31 * result + (getCompletion() != null ? getCompletion().hashCode() : 0);
        result = 31 * result + (getDescription() != null ? getDescription().hashCode() : 0);
        result = 31 * result + (getCategory() != null ? getCategory().hashCode() : 0);
        result = 31 * result + (getPages() != null ? getPages().hashCode() : 0);
        result = 31 * result + (getTags() != null ? getTags().hashCode() : 0);
        result = 31 * result + (getPreview() != null ? getPreview().hashCode() : 0);
        result = 31 * result + (getIsActive() != null ? getIsActive().hashCode() : 0);
        result = 31 * result + (getActiveComments() != null ? getActiveComments().hashCode() : 0);
        result = 31 * result + (getActiveGif() != null ? getActiveGif().hashCode() : 0);
        result = 31 * result + (getActivePdf() != null ? getActivePdf().hashCode() : 0);
        result = 31 * result + (getActivePptx() != null ? getActivePptx().hashCode() : 0);
        result = 31 * result + (getNavigationBar() != null ? getNavigationBar().hashCode() : 0);
        result = 31 * result + (getMinScore() != null ? getMinScore().hashCode() : 0);
        result = 31 * result + (getShowResults() != null ? getShowResults().hashCode() : 0);
        result = 31 * result + (getOneTime() != null ? getOneTime().hashCode() : 0);
        result = 31 * result + (getTotalTime() != null ? getTotalTime().hashCode() : 0);
        result = 31 * result + (getOpViewShowProgress() != null ? getOpViewShowProgress().hashCode() : 0);
        result = 31 * result + (getOpViewShowTiming() != null ? getOpViewShowTiming().hashCode() : 0);
        result = 31 * result + (getArchived() != null ? getArchived().hashCode() : 0);
        result = 31 * result + (getInput() != null ? getInput().hashCode() : 0);
        result = 31 * result + (getInputTypes() != null ? getInputTypes().hashCode() : 0);
        result = 31 * result + (getAttachedFiles() != null ? getAttachedFiles().hashCode() : 0);
        result = 31 * result + (getTraining() != null ? getTraining().hashCode() : 0);
        result = 31 * result + (getTrainingDiapoId() != null ? getTrainingDiapoId().hashCode() : 0);
        result = 31 * result + (getNewInThisVersion() != null ? getNewInThisVersion().hashCode() : 0);
        return result;
    }

    /**
     * True only for a document that is not archived and has revisionType "major"; for example,
     * status "published" with type "major" gives true, while status "archived" gives false
     * whatever the type.
     */
    public boolean isArchivable() {
        return !this.isArchived() && this.getRevisionType() != null && this.getRevisionType()
                .equals(RevisionType.MAJOR.getValue());
    }

    /**
     * True only when publicationStatus is exactly "archived"; a null status gives false.
     */
    public boolean isArchived() {
        return (this.getPublicationStatus() != null
                && this.getPublicationStatus().equals(PublicationType.ARCHIVED.getValue()));
    }

    /**
     * True when the id is positive, an owner is set, and the owner's id equals userId by
     * Long.equals; a null userId therefore never matches a non-null owner id.
     */
    public boolean isDeletable(Long userId) {

        return this.getId() > 0 && this.getUser() != null && this.getUser().getId().equals(userId);

    }

    /**
     * Requires the editable flag to be true and the status to be "draft", "archived" or
     * "published". For example, editable true with status "reviewed" gives false, and a null flag
     * or null status gives false before any string comparison runs.
     */
    public boolean isEditable() {
        return this.getEditable() != null && this.getPublicationStatus() != null && this
                .getEditable() && (this.getPublicationStatus().equals(PublicationType.DRAFT.getValue()) || this
                .getPublicationStatus().equals(PublicationType.ARCHIVED.getValue()) || this
                .getPublicationStatus().equals(PublicationType.PUBLISHED.getValue()));
    }

    /**
     * Short-circuits in order, so isVerifiable and isPublishable are only evaluated when
     * isEditable is false; the result is returned as a boxed Boolean.
     */
    public Boolean isOpenableInEditor() {
        return this.isEditable() || this.isVerifiable() || this.isPublishable();
    }

    /**
     * Requires the publishable flag to be true and either the current status or the last
     * revision's status to be "verified". For example, status "draft" with
     * lastRevisionPublicationStatus "verified" and publishable true gives true.
     */
    public boolean isPublishable() {
        return this.getPublicationStatus() != null && this.getPublishable() != null && this
                .getPublishable() && (this.getPublicationStatus()
                .equals(PublicationType.VERIFIED.getValue()) || (this.getLastRevisionPublicationStatus() != null && this
                .getLastRevisionPublicationStatus().equals(PublicationType.VERIFIED.getValue())));
    }

    /**
     * Same rule as isPublishable but keyed on "reviewed": the verifiable flag must be true and
     * either the current status or the last revision's status must be "reviewed".
     */
    public boolean isVerifiable() {
        return this.getPublicationStatus() != null && this.getVerifiable() != null && this
                .getVerifiable() && (this.getPublicationStatus()
                .equals(PublicationType.REVIEWED.getValue()) || (this.getLastRevisionPublicationStatus() != null && this
                .getLastRevisionPublicationStatus().equals(PublicationType.REVIEWED.getValue())));
    }

    /**
     * The setters store the given reference as is, without copying or validation, so a collection
     * passed in remains shared with the caller.
     */
    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setActiveComments(Boolean activeComments) {
        this.activeComments = activeComments;
    }

    public void setActiveGif(Boolean activeGif) {
        this.activeGif = activeGif;
    }

    public void setActivePdf(Boolean activePdf) {
        this.activePdf = activePdf;
    }

    public void setActivePptx(Boolean activePptx) {
        this.activePptx = activePptx;
    }

    public void setArchived(PublishLog archived) {
        this.archived = archived;
    }

    public void setAttachedFiles(ArrayList<AttachedFile> attachedFiles) {
        this.attachedFiles = attachedFiles;
    }

    public void setCanceled(PublishLog canceled) {
        this.canceled = canceled;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setCompletion(Completion completion) {
        this.completion = completion;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedAtTimestamp(Long createdAtTimestamp) {
        this.createdAtTimestamp = createdAtTimestamp;
    }

    /**
     * Sets the path that getPageCurrentPath resolves; a null path makes that method return all
     * pages.
     */
    public void setCurrentPath(Path CurrentPath){this.currentPath = CurrentPath;}

    public void setCycles(PeoplbrainCollection<WorkflowCycle> collection) {
        this.cycles = collection;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public void setDescription(Map<String, String> description) {
        this.description = description;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public void setDocumenttype(DocumentType documentType) {
        this.documentType = documentType;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    public void setEmbed(Map<String, String> embed) {
        this.embed = embed;
    }

    public void setExpiresAt(Date expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public void setFlecc(Boolean flecc) {
        this.flecc = flecc;
    }

    public void setGif(Map<String, Map<String, String>> gif) {
        this.gif = gif;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setInput(InputArrayList input) {
        this.input = input;
    }

    public void setInputTypes(ArrayList<Integer> inputTypes) {
        this.inputTypes = inputTypes;
    }

    public void setIsActive(Boolean active) {
        this.active = active;
    }

    public void setIsForm(Boolean isForm) {
        this.isForm = isForm;
    }

    public void setIsGuide(Boolean isGuide) {
        this.isGuide = isGuide;
    }

    public void setLangs(ArrayList<String> langs) {
        this.langs = langs;
    }

    public void setLastRevision(Long lastRevision) {
        this.lastRevision = lastRevision;
    }

    public void setLastRevisionPublicationStatus(String lastRevisionPublicationStatus) {
        this.lastRevisionPublicationStatus = lastRevisionPublicationStatus;
    }

    public void setLockExpires(Date lockExpires) {
        this.lockExpires = lockExpires;
    }

    public void setLockUser(User lockUser) {
        this.lockUser = lockUser;
    }

    public void setMaxScore(Long maxScore) {
        this.maxScore = maxScore;
    }

    public void setMetadata(MetadataList metadata) {
        this.metadata = metadata;
    }

    public void setMinScore(Long minScore) {
        this.minScore = minScore;
    }

    /**
     * Writes the names field; a null map makes getName return null and getLocaleName return null
     * for every locale.
     */
    public void setName(Map<String, String> name) {
        this.names = name;
    }

    public void setNavigationBar(Integer navigationBar) {
        this.navigationBar = navigationBar;
    }

    public void setNbComm(Map<String, Long> nbComm) {
        this.commentCounts = nbComm;
    }

    public void setNbLike(Long nbLike) {
        this.nbLike = nbLike;
    }

    public void setNbRead(Long nbRead) {
        this.nbRead = nbRead;
    }

    public void setNbView(Long views) {
        this.views = views;
    }

    public void setNewInThisVersion(HashMap<String, String> newInThisVersion) {
        this.newInThisVersion = newInThisVersion;
    }

    public void setOffline(Boolean state) {
        this.offline = state;
    }

    public void setOneTime(Boolean oneTime) {
        this.oneTime = oneTime;
    }

    public void setOpViewShowProgress(Boolean opViewShowProgress) {
        this.opViewShowProgress = opViewShowProgress;
    }

    public void setOpViewShowTiming(Boolean opViewShowTiming) {
        this.opViewShowTiming = opViewShowTiming;
    }

    /**
     * Replacing the list changes what findPageByReference, findPageElement, containsPictograms and
     * getPageCurrentPath see on their next call.
     */
    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

    public void setPaths(List<Path> paths) {
        this.paths = paths;
    }

    public void setPdf(Map<String, String> pdf) {
        this.pdf = pdf;
    }

    public void setPptx(Map<String, String> pptx) {
        this.pptx = pptx;
    }

    public void setPreview(Map<String, String> preview) {
        this.preview = preview;
    }

    /**
     * The is* predicates only recognize the exact lowercase strings from PublicationType, so any
     * other text makes them all return false.
     */
    public void setPublicationStatus(String publicationStatus) {
        this.publicationStatus = publicationStatus;
    }

    public void setPublishable(Boolean publishable) {
        this.publishable = publishable;
    }

    public void setQrcode(Map<String, Map<String, String>> qrcode) {
        this.qrcode = qrcode;
    }

    public void setReviewed(PublishLog reviewed) {
        this.reviewed = reviewed;
    }

    public void setRevision(String revision) {
        this.revisionLabel = revision;
    }

    public void setRevisionGraph(PeoplbrainCollection<RevisionGraph> revisionGraph) {
        this.revisionGraph = revisionGraph;
    }

    public void setRevisionId(Long revisionId) {
        this.revisionId = revisionId;
    }

    /**
     * Only the exact string "major" makes isArchivable possible.
     */
    public void setRevisionType(String revisionType) {
        this.revisionType = revisionType;
    }

    public void setRobots(Boolean robots) {
        this.robots = robots;
    }

    public void setScorm(Map<String, String> scorm) {
        this.scorm = scorm;
    }

    public void setSelections(PeoplbrainCollection<Selection> collection) {
        this.selections = collection;
    }

    public void setShowResults(Boolean showResults) {
        this.showResults = showResults;
    }

    public void setSizes(Map<String, Size> sizes) {
        this.sizes = sizes;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setSubscriptions(List<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public void setTotalTime(Double totalTime) {
        this.totalTime = totalTime;
    }

    public void setTraining(PublishLog training) {
        this.training = training;
    }

    public void setTrainingDiapoId(Long trainingDiapoId) {
        this.trainingDiapoId = trainingDiapoId;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUpdatedAtTimestamp(Long updatedAtTimestamp) {
        this.updatedAtTimestamp = updatedAtTimestamp;
    }

    public void setUrl(Map<String, String> url) {
        this.url = url;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setValidated(PublishLog validated) {
        this.validated = validated;
    }

    public void setVerifiable(Boolean verifiable) {
        this.verifiable = verifiable;
    }

    public void setVerified(PublishLog verified) {
        this.verified = verified;
    }

    public void setVisibility(Long visibility) {
        this.visibility = visibility;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    // fields
    private Completion completion;
    private DocumentType documentType;
    private Long nbLike;
    private Long nbRead;
    /**
     * Jackson reads and writes this date as year-month-day hour:minute:second text, interpreted in
     * UTC rather than the JVM's default zone; the other annotated dates below use the same format.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date updatedAt;
    private Long date;
    private Long createdAtTimestamp;
    private Long updatedAtTimestamp;
    private Category category;
    /**
     * Backs both the active and isActive accessor pairs.
     */
    private Boolean active;
    private Integer width;
    private Integer height;
    private Boolean robots;
    private Boolean editable;
    private Boolean verifiable;
    private PublishLog reviewed;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date lockExpires;
    private User lockUser;

    private ArrayList<AttachedFile> attachedFiles;
    private Boolean flecc;
    private Long trainingDiapoId;
    private Boolean publishable;
    private Boolean favorite;
    private Boolean activeComments;
    private Boolean activeGif;
    private Boolean activePdf;
    private Boolean activePptx;
    /**
     * Holds one of the NavigationBarType codes as a plain Integer; equals compares it last.
     */
    private Integer navigationBar;

    private PeoplbrainCollection<Selection> selections;
    private Map<String, String> embed;

    private Boolean isGuide;
    private Boolean isForm;
    private Long minScore;
    private Long maxScore;
    private Boolean showResults;
    private Boolean oneTime;
    private Double totalTime;
    private Boolean opViewShowProgress;
    private Boolean opViewShowTiming;
    private ArrayList<Integer> inputTypes;
    private List<Path> paths;
    /**
     * The selected path consulted by getPageCurrentPath; copyFrom does not copy it.
     */
    private Path currentPath;

    private Boolean offline;
    private PeoplbrainCollection<WorkflowCycle> cycles;


    /**
     * Defaults to an empty map, so a freshly built instance returns an empty map rather than null
     * from getName; the other collection fields initialized below behave the same way.
     */
    private Map<String, String> names = new HashMap<String, String>();
    private String summary;

    private Map<String, Size> sizes = new HashMap<String, Size>();
    private User user;
    private ArrayList<String> langs = new ArrayList<String>();
    private PublishLog verified;
    private PublishLog validated;
    private PublishLog canceled;
    private PublishLog archived;
    private PublishLog training;

    private Map<String, Long> commentCounts = new HashMap<String, Long>();
    private Map<String, String> url = new HashMap<String, String>();
    private Map<String, String> pdf = new HashMap<String, String>();
    private Map<String, String> scorm = new HashMap<String, String>();
    private Map<String, String> pptx = new HashMap<String, String>();
    private Map<String, Map<String, String>> qrcode = new HashMap<String, Map<String, String>>();
    private Map<String, Map<String, String>> gif = new HashMap<String, Map<String, String>>();

    private String revisionType;
    /**
     * Compared as a string against PublicationType values by isArchived, isArchivable, isEditable,
     * isPublishable and isVerifiable.
     */
    private String publicationStatus;
    private Long lastRevision;
    /**
     * The second status that isPublishable and isVerifiable accept when the current
     * publicationStatus does not match.
     */
    private String lastRevisionPublicationStatus;

    private Map<String, String> description = new HashMap<String, String>();

    private String slug;

    private Long revisionId;
    private String revisionLabel;

    private PeoplbrainCollection<RevisionGraph> revisionGraph;

    /**
     * Starts as an empty LinkedList; copyFrom replaces it with an ArrayList when the source has
     * pages.
     */
    private List<Page> pages = new LinkedList<Page>();
    private List<Tag> tags = new LinkedList<Tag>();
    private List<Subscription> subscriptions = new LinkedList<Subscription>();
    /**
     * Starts empty; copyFrom fills a new MetadataList, keeping Metadata and BasicMetadata entries
     * as their own classes.
     */
    private MetadataList metadata = new MetadataList();
    private Map<String, String> preview = new HashMap<String, String>();

    private Group group;

    private HashMap<String, String> newInThisVersion = new HashMap<String, String>();
    private Long views;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date createdAt;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date expiresAt;
    /**
     * A Long, while the Visibility enum codes are int, so any comparison between them has to widen
     * the enum value first.
     */
    private Long visibility;
    private Difficulty difficulty;

    /**
     * Jackson fills this list through InputHowtoDeserializer instead of the default list handling,
     * and copyFrom rebuilds it element by element.
     */
    @JsonDeserialize(using = InputHowtoDeserializer.class)
    private InputArrayList input;

}
