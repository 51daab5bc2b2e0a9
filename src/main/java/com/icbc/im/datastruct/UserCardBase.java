/*
 * Abstract holder for one user's card data: organization, department, post and structure names, an
 * office phone, a long id and a string id, user type and subtype, rank, CRM role fields, several
 * long timestamps, a remark and eight free extension strings. Each field has a plain getter and
 * setter that store and return the value as given, with no validation or conversion, so null is
 * accepted everywhere. Only status starts with a value, "0"; every other String field starts null
 * and every long starts at 0 until a setter runs.
 */
package com.icbc.im.datastruct;

/**
 * APP客户端需要缓存的用户名片
 */

public abstract class UserCardBase {
    protected String orgName; // 用户所在机构名
    protected String deptName;// 用户所在部门名称
    protected String deptCode;// 用户所在部门代码
    protected String postName;// 用户所在岗位名称
    protected String postCode;// 用户所在岗位代码
    protected String struName;// 用户所在结构名称
    protected String officePhone;// 用户所在部门办公电话

    /**
     * Stored as a primitive long, so an unset id reads as 0 rather than null, and code cannot tell
     * "not set" apart from an id of 0.
     */
    protected long userId;// 用户的IMID
    protected String icbcUserId;// 用户的ICBCID
    /**
     * Card number string; the setter checks no format or length.
     */
    protected String cardNo;
    protected String userType;// 用户组的分类
    protected String userSubType;// 用户组的分类（小类）
    protected String rank;// 业务授权等级
    protected String crmType;// CRM角色类型
    protected String crmRoleDesc;// CRM自定义角色

    /**
     * The long time fields (createTime, updateTime, expireTime, lastLogin, lastLoginEnd) are kept
     * as raw numbers with no unit or time-zone handling here, and read as 0 until set.
     */
    protected long createTime;
    protected long updateTime;
    protected long expireTime;
    protected String remark;
    /**
     * ext1 to ext8 carry free-form strings that this class gives no meaning; each has its own
     * getter and setter.
     */
    protected String ext1;
    protected String ext2;
    protected String ext3;
    protected String ext4;
    /**
     * lastLogin and lastLoginEnd are set independently; nothing here requires lastLoginEnd to be
     * later than lastLogin.
     */
    protected long lastLogin;
    protected long lastLoginEnd;
    protected String ext5;

    protected String icbcUserName;// 工行用户名
    protected String custRealName;// 名字
    protected String ext6;// 扩展字段6
    protected String ext7;// 扩展字段7
    protected String ext8;// 扩展字段8
    /**
     * The only field with an initializer: a new card reads status "0" until setStatus runs, and
     * setStatus(null) replaces it with null.
     */
    protected String status = "0";// 状态
    protected String starLevel;// 客户星级

    /**
     * Getters and setters below are interleaved rather than paired; each touches only its own
     * field, so their order carries no meaning and none has side effects.
     */
    public String getOrgName() {
        return orgName;
    }

    /**
     * Like every setter here, it overwrites the field unconditionally, including with null or an
     * empty string.
     */
    public void setOfficePhone(String officePhone) {
        this.officePhone = officePhone;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public String getPostName() {
        return postName;
    }

    public String getPostCode() {
        return postCode;
    }

    public String getStruName() {
        return struName;
    }

    public String getOfficePhone() {
        return officePhone;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Setting userId does not touch icbcUserId or any other field; no check here keeps the two ids
     * consistent.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setIcbcUserId(String icbcUserId) {
        this.icbcUserId = icbcUserId;
    }

    public String getIcbcUserId() {
        return icbcUserId;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserSubType(String userSubType) {
        this.userSubType = userSubType;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getUserSubType() {
        return userSubType;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setLastLogin(long lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getRank() {
        return rank;
    }

    public void setCrmRoleDesc(String crmRoleDesc) {
        this.crmRoleDesc = crmRoleDesc;
    }

    public void setLastLoginEnd(long lastLoginEnd) {
        this.lastLoginEnd = lastLoginEnd;
    }

    public String getCrmRoleDesc() {
        return crmRoleDesc;
    }

    public void setCrmType(String crmType) {
        this.crmType = crmType;
    }

    public String getCrmType() {
        return crmType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }

    public String getRemark() {
        return remark;
    }

    public void setExt4(String ext4) {
        this.ext4 = ext4;
    }

    public String getExt1() {
        return ext1;
    }

    /**
     * Overwrites the default "0"; no set of allowed values is enforced.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt5(String ext5) {
        this.ext5 = ext5;
    }

    public String getExt3() {
        return ext3;
    }

    public void setIcbcUserName(String icbcUserName) {
        this.icbcUserName = icbcUserName;
    }

    public String getExt4() {
        return ext4;
    }

    public void setCustRealName(String custRealName) {
        this.custRealName = custRealName;
    }

    public String getStatus() {
        return status;
    }

    public void setExt6(String ext6) {
        this.ext6 = ext6;
    }

    public long getLastLogin() {
        return lastLogin;
    }

    public void setExt7(String ext7) {
        this.ext7 = ext7;
    }

    public long getLastLoginEnd() {
        return lastLoginEnd;
    }

    public void setExt8(String ext8) {
        this.ext8 = ext8;
    }

    public String getExt5() {
        return ext5;
    }

    public void setStarLevel(String starLevel) {
        this.starLevel = starLevel;
    }

    public String getIcbcUserName() {
        return icbcUserName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getCustRealName() {
        return custRealName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getExt6() {
        return ext6;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public String getExt7() {
        return ext7;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getExt8() {
        return ext8;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getStarLevel() {
        return starLevel;
    }

    public void setStruName(String struName) {
        this.struName = struName;
    }

}
