package com.telsalia.task.data;

/**
 * What registration needs first: the form hashes, the captcha flag, the rules and the names
 * of the form fields.
 */
public class UserRegBeforeData {

    private String formhash;
    private String idhash;
    private String seccode;
    private String bbRulesHash;
    private String bbRulesText;
    private String bbRulesTextB;
    private String username;
    private String password;
    private String password2;
    private String email;

    public void setFormhash(String formhash) {
        this.formhash = formhash;
    }

    public String getFormhash() {
        return formhash;
    }

    public void setIdhash(String idhash) {
        this.idhash = idhash;
    }

    public String getIdhash() {
        return idhash;
    }

    public void setSeccode(String seccode) {
        this.seccode = seccode;
    }

    public String getSeccode() {
        return seccode;
    }

    public void setBbRulesHash(String bbRulesHash) {
        this.bbRulesHash = bbRulesHash;
    }

    public String getBbRulesHash() {
        return bbRulesHash;
    }

    public void setBbRulesText(String bbRulesText) {
        this.bbRulesText = bbRulesText;
    }

    public String getBbRulesText() {
        return bbRulesText;
    }

    public void setBbRulesTextB(String bbRulesTextB) {
        this.bbRulesTextB = bbRulesTextB;
    }

    public String getBbRulesTextB() {
        return bbRulesTextB;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword2(String password2) {
        this.password2 = password2;
    }

    public String getPassword2() {
        return password2;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
