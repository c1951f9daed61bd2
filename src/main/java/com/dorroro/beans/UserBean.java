/*
 * Holds the single in-memory user profile that the whole app shares through getInstance. Login and
 * user-info replies are merged into it by parseLoginJson, which overwrites only the keys the reply
 * carries. Screens read and change single fields through the getters and setters. The static cid
 * sits beside the profile but belongs to no instance, so it keeps its value independently of
 * anything the instance fields hold.
 */
package com.dorroro.beans;

import org.json.JSONObject;

/**
 * The logged-in user, held once for the whole app. LoginUtils.clear() empties it on logout.
 */
public class UserBean {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final UserBean instance = new UserBean();

    /**
     * Customer chosen for the order being confirmed (BillActivity sets it, ConfirmOrderActivity
     * sends it).
     */
    public static String cid;
    private String sessionKey;
    private String ids;
    private String name;
    private String loginName;
    private String mobile;
    private String email;
    private String remark;
    private String isAuth;
    private String isMaster;
    private String bankType;
    private String bankAccount;
    private String bankAccountName;
    private String realName;
    private String orgName;
    private String contractTel;
    private String imgUrl;
    /**
     * userIds and ids are separate keys, and parseLoginJson fills each from its own key; neither
     * is derived from the other.
     */
    private String userIds;
    private String address;
    private String sex;
    private String domainZhCn;
    private String domainCode;
    private String type;
    private String orgType;
    private String willField;
    private String status;
    /**
     * password is not among the keys parseLoginJson reads, so a login reply never changes it; only
     * setPassword writes it.
     */
    private String password;

    /**
     * Private, so no second profile can be made and every caller works on the same object.
     */
    private UserBean() {
    }

    public static UserBean getInstance() {
        return instance;
    }

    /**
     * Reads the user object of a login or user-info reply. Its keys are the field names; a key
     * that is missing leaves its field as it was.
     */
    public void parseLoginJson(JSONObject json) {
        // A partial reply such as one carrying only sessionKey changes sessionKey alone; to clear
        // a field, the reply must carry the key, for example with an empty value.
        sessionKey = read(json, "sessionKey", sessionKey);
        ids = read(json, "ids", ids);
        name = read(json, "name", name);
        loginName = read(json, "loginName", loginName);
        mobile = read(json, "mobile", mobile);
        email = read(json, "email", email);
        remark = read(json, "remark", remark);
        isAuth = read(json, "isAuth", isAuth);
        isMaster = read(json, "isMaster", isMaster);
        bankType = read(json, "bankType", bankType);
        bankAccount = read(json, "bankAccount", bankAccount);
        bankAccountName = read(json, "bankAccountName", bankAccountName);
        realName = read(json, "realName", realName);
        orgName = read(json, "orgName", orgName);
        contractTel = read(json, "contractTel", contractTel);
        imgUrl = read(json, "imgUrl", imgUrl);
        userIds = read(json, "userIds", userIds);
        address = read(json, "address", address);
        sex = read(json, "sex", sex);
        domainZhCn = read(json, "domainZhCn", domainZhCn);
        domainCode = read(json, "domainCode", domainCode);
        type = read(json, "type", type);
        orgType = read(json, "orgType", orgType);
        willField = read(json, "willField", willField);
        status = read(json, "status", status);
    }

    /**
     * The presence of the key decides, not its value: a present key always wins, and optString
     * turns a number into its text, so an ids of 42 is stored as "42".
     */
    private static String read(JSONObject json, String key, String current) {
        return json.has(key) ? json.optString(key) : current;
    }

    /**
     * Returns what the last login reply or setSessionKey stored, and stays null until one of them
     * has run.
     */
    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getIsAuth() {
        return isAuth;
    }

    public void setIsAuth(String isAuth) {
        this.isAuth = isAuth;
    }

    public String getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(String isMaster) {
        this.isMaster = isMaster;
    }

    public String getBankType() {
        return bankType;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getBankAccountName() {
        return bankAccountName;
    }

    public void setBankAccountName(String bankAccountName) {
        this.bankAccountName = bankAccountName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getContractTel() {
        return contractTel;
    }

    public void setContractTel(String contractTel) {
        this.contractTel = contractTel;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setDomainZhCn(String domainZhCn) {
        this.domainZhCn = domainZhCn;
    }

    public String getDomainCode() {
        return domainCode;
    }

    public void setDomainCode(String domainCode) {
        this.domainCode = domainCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrgType() {
        return orgType;
    }

    public void setWillField(String willField) {
        this.willField = willField;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
