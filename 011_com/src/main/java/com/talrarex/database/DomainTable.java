/*
 * Holds the settings of one domain entry, and Lombok generates a getter and setter for every
 * field. The service-account password is handled by DesEncrypter. The eight-argument constructor
 * encrypts it, while the id-taking constructor and the setter store it as passed.
 * getDecryptedPassword decrypts the stored value on each call.
 */
package com.talrarex.database;

import com.talrarex.security.DesEncrypter;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class DomainTable {
    private Long id;
    private String domainName;
    private String domainServerAdres;
    private Long domainServerPort;
    private String domainUser;
    private String domainUserPassword;
    private String domainBaseSearch;
    private String usernameTemplate;
    private String domainSpnego;
    private String usernameMapping;
    private String firstnameMapping;
    private String lastnameMapping;
    private String emailMapping;
    private String memberMapping;
    private String memberOfMapping;
    private String userAttributeMapping;
    private String groupAttributeMapping;
    private String numberMapping;
    private Boolean ldapOverSsl;
    private Boolean startTLS;

    /**
     * Leaves every field null, so values come only through the setters.
     */
    public DomainTable(){}

    public DomainTable(String domainName, String domainServerAdres, Long domainServerPort,String domainUser, String domainUserPassword, String domainBaseSearch){
        // Passes null for usernameTemplate and domainSpnego, so the password is still encrypted by
        // the eight-argument constructor.
        this(domainName, domainServerAdres, domainServerPort, domainUser, domainUserPassword, domainBaseSearch, null, null);
    }

    public DomainTable(String domainName, String domainServerAdres, Long domainServerPort, String domainUser, String domainUserPassword, String domainBaseSearch, String usernameTemplate, String domainSpnego){
        // A new encrypter is created per call. The mapping, SSL and TLS fields stay null here and
        // can only be set afterwards through setters.
        DesEncrypter d = new DesEncrypter();
        this.domainName = domainName;
        this.domainServerAdres = domainServerAdres;
        this.domainServerPort = domainServerPort;
        this.domainUser = domainUser;
        this.domainUserPassword = d.encrypt(domainUserPassword);
        this.domainBaseSearch = domainBaseSearch;
        this.usernameTemplate = usernameTemplate;
        this.domainSpnego = domainSpnego;
    }

    /**
     * The id arrives as a string, and Long.parseLong throws NumberFormatException for null or
     * non-numeric text. The password is stored without any encryption step, unlike the
     * eight-argument constructor.
     */
    public DomainTable(String sId, String domainName, String domainServerAdres, Long domainServerPort,String domainUser,
                       String domainUserPassword, String domainBaseSearch, String usernameTemplate, String domainSpnego){
        this.id = Long.parseLong(sId);
        this.domainName = domainName;
        this.domainServerAdres = domainServerAdres;
        this.domainServerPort = domainServerPort;
        this.domainUser = domainUser;
        this.domainUserPassword = domainUserPassword;
        this.domainBaseSearch = domainBaseSearch;
        this.usernameTemplate = usernameTemplate;
        this.domainSpnego = domainSpnego;
    }

    /**
     * Decrypts on every call; the result is only meaningful when the field holds a value produced
     * by DesEncrypter.encrypt.
     */
    public String getDecryptedPassword() {
        DesEncrypter d = new DesEncrypter();
        return d.decrypt(domainUserPassword);
    }
}
