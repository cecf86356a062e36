/*
 * Models an application user: profile fields, role flags, timezone settings and session data such
 * as the session id, refresh token, validation token and token lifetime. Each new instance gets a
 * localId from the current time plus a random offset, which copy never transfers. copy pulls most
 * fields from another User and clones four of the dates and the url map. hasExpired combines
 * expiresIn with tokenCreatedAt, which setExpiresIn stamps with the current time. equals compares
 * profile, role and timezone fields but skips credentials, session data and timestamps other than
 * birthday, and hashCode uses a subset of the same fields.
 */
package com.elvovik.peoplbrain.model;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A user of the application
 *
 */
public class User extends PeoplbrainObject {

    /** Local identifier, not part of the hash code */
    private Long localId;
    /**
     * Profile and account strings, all null until set; username through city take part in equals
     * and hashCode, while password does not.
     */
    private String username,
            password,
            firstname,
            lastname,
            avatar,
            signature,
            lang,
            emailAddress,
            company, job, website, country, zip, address, city;
    /**
     * Starts as an empty map; copy builds a new HashMap from the source's url, which throws
     * NullPointerException if the source was given null through setUrl.
     */
    private Map<String, String> url = new HashMap<String, String>();
    private Integer gender;
    /**
     * The annotation covers birthday, createdAt and updatedAt alike, writing and reading them as
     * "yyyy-MM-dd HH:mm:ss" in UTC, so a round trip through JSON drops the milliseconds.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone="UTC")
    private Date birthday, createdAt, updatedAt;
    /**
     * Boxed Booleans that stay null until set, so their accessors can return null and unboxing
     * them in a condition throws NullPointerException; groupAdmin and groupCreate are neither
     * copied nor compared.
     */
    private Boolean isActive, creator, admin, superAdmin, remoteExpert, timezoneHasChanged, newsletter, partner, operator,
        groupAdmin, groupCreate, hasSecondaryPassword;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone="UTC")
    private Date lastLogin;
    /**
     * timezoneId and timezoneName are copied and compared; remoteExpertRooms is neither copied nor
     * compared.
     */
    private String timezoneId, timezoneName, remoteExpertRooms;
    /**
     * sessionId, refreshToken and the validationToken below are carried over by copy but left out
     * of equals and hashCode.
     */
    private String sessionId;
    private String refreshToken;

    private String validationToken;
    /**
     * Lifetime of the session token in seconds, counted from tokenCreatedAt
     */
    private Long expiresIn;
    /**
     * Stamped with the current time whenever setExpiresIn runs, and read by hasExpired as the
     * start of the lifetime; it must be non-null whenever expiresIn is, or hasExpired throws
     * NullPointerException.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone="UTC")
    private Date tokenCreatedAt;

    private String facebookNotificationMethod;

    /**
     * events, follow, follower and blogs are neither copied by copy nor part of equals or
     * hashCode.
     */
    private List<Long> events;
    private Long follow, follower;
    private PeoplbrainCollection<Blog> blogs;

    /**
     * Sets localId to the current epoch milliseconds plus a random whole number from 0 to 100000;
     * for example, at time 1,000,000 with Math.random() returning 0.5, localId is 1,000,000 +
     * 50000 = 1,050,000.
     */
    public User() {
        localId = new Date().getTime() + Long.parseLong("" + Math.round(Math.random() * 100000));
    }

    /**
     * Runs this() first so the new object gets its own fresh localId instead of the source's, then
     * takes the other fields through copy; a null argument throws NullPointerException.
     */
    public User(User user) {
        this();
        copy(user);
    }

    /**
     * Private accessor, not read by hashCode.
     */
    private Long localId() {
        return localId;
    }

    /**
     * Overwrites this user's fields with the source's through the setters. Four dates are set only
     * when the source's value is non-null, so a null date there leaves this user's existing value
     * in place. Every other copied field, null included, replaces the current value. localId,
     * remoteExpertRooms, events, follow, follower, blogs, groupAdmin and groupCreate are left
     * untouched.
     */
    public void copy(User user) {
        setId(user.getId());
        setUsername(user.getUsername());
        setFirstname(user.getFirstname());
        setLastname(user.getLastname());
        setGender(user.getGender());
        setAvatar(user.getAvatar());
        setSignature(user.getSignature());
        setLang(user.getLang());
        setEmailAddress(user.getEmailAddress());
        setCompany(user.getCompany());
        setJob(user.getJob());
        setWebsite(user.getWebsite());
        setCountry(user.getCountry());
        setZip(user.getZip());
        setAddress(user.getAddress());
        setCity(user.getCity());
        // Date is mutable, so birthday and the three timestamps below are cloned and the two users
        // never share those Date objects.
        if (null != user.getBirthday()) {
            setBirthday((Date) user.getBirthday().clone());
        }
        setNewsletter(user.getNewsletter());
        setPartner(user.getPartner());
        setIsActive(user.getIsActive());
        setCreator(user.getCreator());
        setSessionId(user.getSessionId());
        setRefreshToken(user.getRefreshToken());
        setPassword(user.getPassword());
        // A new HashMap keeps later edits to either user's url map from reaching the other.
        setUrl(new HashMap<String, String>(user.getUrl()));
        if (null != user.getCreatedAt()) {
            setCreatedAt((Date) user.getCreatedAt().clone());
        }
        if (null != user.getUpdatedAt()) {
            setUpdatedAt((Date) user.getUpdatedAt().clone());
        }
        if (null != user.getLastLogin()) {
            setLastLogin((Date) user.getLastLogin().clone());
        }
        setValidationToken(user.getValidationToken());
        // setExpiresIn stamps tokenCreatedAt with the current time, so the next line must follow
        // it to restore the source's timestamp; swapping the two would restart the token lifetime
        // at copy time. tokenCreatedAt is not cloned, so both users share that Date object.
        setExpiresIn(user.getExpiresIn());
        setTokenCreatedAt(user.getTokenCreatedAt());
        setFacebookNotificationMethod(user.getFacebookNotificationMethod());
        setOperator(user.getOperator());
        setAdmin(user.isAdmin());
        setSuperAdmin(user.isSuperAdmin());
        setTimezoneId(user.getTimezoneId());
        setTimezoneName(user.getTimezoneName());
        setIsRemoteExpert(user.isRemoteExpert());
        setHasSecondaryPassword(user.getHasSecondaryPassword());
        setTimezoneHasChanged(user.getTimezoneHasChanged());
    }

    public String getAddress() {
        return address;
    }

    public String getAvatar() {
        return avatar;
    }

    public Date getBirthday() {
        return birthday;
    }

    public PeoplbrainCollection<Blog> getBlogs() {
        return blogs;
    }

    public String getCity() {
        return city;
    }

    public String getCompany() {
        return company;
    }

    public String getCountry() {
        return country;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Boolean getCreator() {
        return creator;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public List<Long> getEvents() {
        return events;
    }

    public Long getExpiresIn() {
        return expiresIn;
    }

    public String getFacebookNotificationMethod() {
        return facebookNotificationMethod;
    }

    public String getFirstname() {
        return firstname;
    }

    public Long getFollow() {
        return follow;
    }

    public Long getFollower() {
        return follower;
    }

    public Integer getGender() {
        return gender;
    }

    public Boolean getGroupAdmin() {
        return groupAdmin;
    }

    public Boolean getGroupCreate() {
        return groupCreate;
    }

    public Boolean getHasSecondaryPassword() {
        return hasSecondaryPassword;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public String getJob() {
        return job;
    }

    public String getLang() {
        return lang;
    }

    public Date getLastLogin() {
        return lastLogin;
    }

    public String getLastname() {
        return lastname;
    }

    public Boolean getNewsletter() {
        return newsletter;
    }

    public Boolean getOperator() {
        return operator;
    }

    public Boolean getPartner() {
        return partner;
    }

    public String getPassword() {
        return password;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getRemoteExpertRooms() {
        return remoteExpertRooms;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSignature() {
        return signature;
    }

    public Boolean getTimezoneHasChanged() {
        return timezoneHasChanged;
    }

    public String getTimezoneId() {
        return timezoneId;
    }

    public String getTimezoneName() {
        return timezoneName;
    }

    public Date getTokenCreatedAt() {
        return tokenCreatedAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Map<String, String> getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getValidationToken() {
        return validationToken;
    }

    public String getWebsite() {
        return website;
    }

    public String getZip() {
        return zip;
    }

    /**
     * Returns false when expiresIn is null. For example, with expiresIn 3600 and tokenCreatedAt at
     * epoch millisecond 0, the limit is 0 + 3570 * 1000 = 3,570,000, and the method reports
     * expired from 3,570,001 on. An expiresIn of 30 or less counts as expired as soon as the clock
     * passes tokenCreatedAt.
     */
    public boolean hasExpired() {
        // expires 30 seconds before the end of the token lifetime
        return expiresIn != null
                && ((getTokenCreatedAt().getTime() + ((expiresIn - 30) * 1000)) < Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Returns the boxed flag as stored, so the result can be null.
     */
    public Boolean isAdmin() {
        return admin;
    }

    /**
     * True only when operator and creator are both set and both false; if either one is null the
     * result is false.
     */
    public Boolean isLector() {
        return (getOperator() != null && getCreator() != null && !getCreator() && !getOperator());
    }

    public Boolean isRemoteExpert() {
        return remoteExpert;
    }

    public Boolean isSuperAdmin() {
        return superAdmin;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setBlogs(PeoplbrainCollection<Blog> blogs) {
        this.blogs = blogs;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreator(Boolean creator) {
        this.creator = creator;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setEvents(List<Long> events) {
        this.events = events;
    }

    /**
     * Also resets tokenCreatedAt to now, so setting a lifetime always restarts it; a caller that
     * needs a stored creation time must call setTokenCreatedAt afterwards, as copy does.
     */
    public void setExpiresIn(Long expiresIn) {
        this.expiresIn = expiresIn;
        this.tokenCreatedAt = Calendar.getInstance().getTime(); // store creation date
    }

    public void setFacebookNotificationMethod(String facebookNotificationMethod) {
        this.facebookNotificationMethod = facebookNotificationMethod;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setFollow(Long follow) {
        this.follow = follow;
    }

    public void setFollower(Long follower) {
        this.follower = follower;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public void setGroupAdmin(Boolean groupAdmin) {
        this.groupAdmin = groupAdmin;
    }

    public void setGroupCreate(Boolean groupCreate) {
        this.groupCreate = groupCreate;
    }

    public void setHasSecondaryPassword(Boolean hasSecondaryPassword) {
        this.hasSecondaryPassword = hasSecondaryPassword;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * Writes the remoteExpert field, which isRemoteExpert reads.
     */
    public void setIsRemoteExpert(Boolean isRemoteExpert) {
        this.remoteExpert = isRemoteExpert;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLastLogin(Date lastLogin) {
        this.lastLogin = lastLogin;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setNewsletter(Boolean newsletter) {
        this.newsletter = newsletter;
    }

    public void setOperator(Boolean operator) {
        this.operator = operator;
    }

    public void setPartner(Boolean partner) {
        this.partner = partner;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setRemoteExpertRooms(String remoteExpertRooms) {
        this.remoteExpertRooms = remoteExpertRooms;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSuperAdmin(Boolean superAdmin) {
        this.superAdmin = superAdmin;
    }

    public void setTimezoneHasChanged(Boolean timezoneHasChanged) {
        this.timezoneHasChanged = timezoneHasChanged;
    }

    public void setTimezoneId(String timezoneId) {
        this.timezoneId = timezoneId;
    }

    public void setTimezoneName(String timezoneName) {
        this.timezoneName = timezoneName;
    }

    public void setTokenCreatedAt(Date tokenCreatedAt) {
        this.tokenCreatedAt = tokenCreatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Accepts null, but a User holding a null url cannot then act as the source of copy or of the
     * copy constructor.
     */
    public void setUrl(Map<String, String> url) {
        this.url = url;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setValidationToken(String validationToken) {
        this.validationToken = validationToken;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * Two users are equal only when their runtime classes match exactly and each compared field is
     * equal or null on both sides, so an instance of a subclass never equals a plain User. The
     * compared fields are id, the profile strings, birthday, newsletter, creator, operator, admin,
     * superAdmin, remoteExpert, partner, isActive, facebookNotificationMethod, both timezone
     * fields, hasSecondaryPassword and timezoneHasChanged. localId, password, tokens and the other
     * timestamps are among the fields that are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        if (getId() != null ? !getId().equals(user.getId()) : user.getId() != null) return false;
        if (getUsername() != null ? !getUsername().equals(user.getUsername()) : user.getUsername() != null)
            return false;
        if (getFirstname() != null ? !getFirstname().equals(user.getFirstname()) : user.getFirstname() != null)
            return false;
        if (getLastname() != null ? !getLastname().equals(user.getLastname()) : user.getLastname() != null)
            return false;
        if (getGender() != null ? !getGender().equals(user.getGender()) : user.getGender() != null) return false;
        if (getAvatar() != null ? !getAvatar().equals(user.getAvatar()) : user.getAvatar() != null) return false;
        if (getSignature() != null ? !getSignature().equals(user.getSignature()) : user.getSignature() != null)
            return false;
        if (getLang() != null ? !getLang().equals(user.getLang()) : user.getLang() != null) return false;
        if (getEmailAddress() != null ? !getEmailAddress().equals(user.getEmailAddress()) : user.getEmailAddress() != null)
            return false;
        if (getCompany() != null ? !getCompany().equals(user.getCompany()) : user.getCompany() != null) return false;
        if (getJob() != null ? !getJob().equals(user.getJob()) : user.getJob() != null) return false;
        if (getWebsite() != null ? !getWebsite().equals(user.getWebsite()) : user.getWebsite() != null) return false;
        if (getCountry() != null ? !getCountry().equals(user.getCountry()) : user.getCountry() != null) return false;
        if (getZip() != null ? !getZip().equals(user.getZip()) : user.getZip() != null) return false;
        if (getAddress() != null ? !getAddress().equals(user.getAddress()) : user.getAddress() != null) return false;
        if (getCity() != null ? !getCity().equals(user.getCity()) : user.getCity() != null) return false;
        if (getBirthday() != null ? !getBirthday().equals(user.getBirthday()) : user.getBirthday() != null)
            return false;
        if (getNewsletter() != null ? !getNewsletter().equals(user.getNewsletter()) : user.getNewsletter() != null)
            return false;
        if (getCreator() != null ? !getCreator().equals(user.getCreator()) : user.getCreator() != null) return false;
        if (getOperator() != null ? !getOperator().equals(user.getOperator()) : user.getOperator() != null)
            return false;
        if (isAdmin() != null ? !isAdmin().equals(user.isAdmin()) : user.isAdmin() != null) return false;
        if (isSuperAdmin() != null ? !isSuperAdmin().equals(user.isSuperAdmin()) : user.isSuperAdmin() != null)
            return false;
        if (isRemoteExpert() != null ? !isRemoteExpert().equals(user.isRemoteExpert()) : user.isRemoteExpert() != null)
            return false;
        if (getFacebookNotificationMethod() != null ? !getFacebookNotificationMethod().equals(user.getFacebookNotificationMethod()) : user.getFacebookNotificationMethod() != null)
            return false;
        if (getTimezoneId() != null ? !getTimezoneId().equals(user.getTimezoneId()) : user.getTimezoneId() != null)
            return false;
        if (getTimezoneName() != null ? !getTimezoneName().equals(user.getTimezoneName()) : user.getTimezoneName() != null)
            return false;
        if (getHasSecondaryPassword() != null ? !getHasSecondaryPassword().equals(user.getHasSecondaryPassword()) : user.getHasSecondaryPassword() != null)
            return false;
        if (getTimezoneHasChanged() != null ? !getTimezoneHasChanged().equals(user.getTimezoneHasChanged()) : user.getTimezoneHasChanged() != null)
            return false;

        // The last two checks, partner and isActive, are folded into the return value, which is
        // true only when neither pair differs.
        return !(getPartner() != null ? !getPartner().equals(user.getPartner()) : user.getPartner() != null) && !(getIsActive() != null ? !getIsActive().equals(user.getIsActive()) : user.getIsActive() != null);

    }

    /**
     * Uses the same fields as equals except admin and superAdmin. It starts from the id's hash
     * and, for each following field, multiplies the running result by 31 and adds that field's
     * hash, or 0 for null; for example, an id hash of 5 and a username hash of 7 give 31 * 5 + 7 =
     * 162. Equal users therefore hash equally. Any field added here must also be compared in
     * equals. A User stored in a hash-based collection must not have these fields changed while it
     * is stored.
     */
    @Override
    public int hashCode() {
        int result = getId() != null ? getId().hashCode() : 0;
        result = 31 * result + (getUsername() != null ? getUsername().hashCode() : 0);
        result = 31 * result + (getFirstname() != null ? getFirstname().hashCode() : 0);
        result = 31 * result + (getLastname() != null ? getLastname().hashCode() : 0);
        result = 31 * result + (getGender() != null ? getGender().hashCode() : 0);
        result = 31 * result + (getAvatar() != null ? getAvatar().hashCode() : 0);
        result = 31 * result + (getSignature() != null ? getSignature().hashCode() : 0);
        result = 31 * result + (getLang() != null ? getLang().hashCode() : 0);
        result = 31 * result + (getEmailAddress() != null ? getEmailAddress().hashCode() : 0);
        result = 31 * result + (getCompany() != null ? getCompany().hashCode() : 0);
        result = 31 * result + (getJob() != null ? getJob().hashCode() : 0);
        result = 31 * result + (getWebsite() != null ? getWebsite().hashCode() : 0);
        result = 31 * result + (getCountry() != null ? getCountry().hashCode() : 0);
        result = 31 * result + (getZip() != null ? getZip().hashCode() : 0);
        result = 31 * result + (getAddress() != null ? getAddress().hashCode() : 0);
        result = 31 * result + (getCity() != null ? getCity().hashCode() : 0);
        result = 31 * result + (getBirthday() != null ? getBirthday().hashCode() : 0);
        result = 31 * result + (getNewsletter() != null ? getNewsletter().hashCode() : 0);
        result = 31 * result + (getPartner() != null ? getPartner().hashCode() : 0);
        result = 31 * result + (getIsActive() != null ? getIsActive().hashCode() : 0);
        result = 31 * result + (getCreator() != null ? getCreator().hashCode() : 0);
        result = 31 * result + (getFacebookNotificationMethod() != null ? getFacebookNotificationMethod().hashCode() : 0);
        result = 31 * result + (getOperator() != null ? getOperator().hashCode() : 0);
        result = 31 * result + (getTimezoneId() != null ? getTimezoneId().hashCode() : 0);
        result = 31 * result + (getTimezoneName() != null ? getTimezoneName().hashCode() : 0);
        result = 31 * result + (isRemoteExpert() != null ? isRemoteExpert().hashCode() : 0);
        result = 31 * result + (getTimezoneHasChanged() != null ? getTimezoneHasChanged().hashCode() : 0);
        result = 31 * result + (getHasSecondaryPassword() != null ? getHasSecondaryPassword().hashCode() : 0);
        return result;
    }
}
