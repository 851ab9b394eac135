/*
 * Holds one record with task, payment, staff, community, schedule and rating fields as a single
 * mutable bean: private fields with paired getters and setters, and no behaviour besides toString.
 * Several fields are typed as this same class (task, community, staff, scheduleCenter, organize,
 * workType and the three repairType levels), and repairTaskStaffs is an array of it. One object
 * can therefore form a tree in which each node may fill only some fields and leave the rest at
 * null, 0 or false. Nothing is validated, derived or kept in step: statuses and times are raw
 * strings, while money and rank values are floats. toString walks the nested objects recursively
 * into one line.
 */
package com.android.silin.beans;

import java.util.Arrays;

public class BaoXiuDetial {

    /**
     * A nested object of this same class; setting it stores the reference only, and nothing copies
     * its values onto the outer object or back.
     */
    private BaoXiuDetial task;
    private String acceptStatus;
    private String address;
    /**
     * Yes/no-style values such as allowRevisit and needRevisit are kept as strings, not booleans,
     * so the accepted spellings are decided outside this class.
     */
    private String allowRevisit;
    /**
     * Money held as binary float, so decimal amounts such as 0.1 are stored only approximately;
     * the unset default is 0.0, which looks the same as a real zero amount.
     */
    private float amount;
    private String appId;
    private String area;
    private String building;
    /**
     * Another nested instance of this class, separate from the outer object's own communityGuid
     * and communityName strings.
     */
    private BaoXiuDetial community;
    /**
     * Starts false and changes only through setChecked; no other method here reads or writes it.
     */
    private boolean checked;
    private String communityGuid;
    private String communityName;
    private String communityPinYin;
    private String etag;
    /**
     * Time values in this class are raw strings; no parsing or format check happens here.
     */
    private String gmtCreate;
    /**
     * Defaults to 0 when never set, so a zero id and a missing id look the same to callers.
     */
    private int id;
    private String communityHouseId;
    private String description;
    private String gmtDone;
    private String gmtSchedule;
    private String house;
    private String houseGuid;
    /**
     * The cost fields are independent floats; nothing in this class computes amount from
     * labourCost plus materialsCost.
     */
    private float labourCost;
    private String materials;
    private float materialsCost;
    private String needRevisit;
    private String operator;
    private int orgId;
    /**
     * Raw status string with no fixed set of values enforced here; payStatusDesc holds its display
     * text separately.
     */
    private String payStatus;
    private String payStatusDesc;
    /**
     * Float rating value, 0.0 until set; rankDescription holds its text separately.
     */
    private float rank;
    private String repairDescription;
    /**
     * A single string rather than a list, as is reportPics; splitting it into separate pictures,
     * if needed, is left to the code that reads it.
     */
    private String repairPics;
    /**
     * Array of nested instances of this class; it may stay null, and toString prints it through
     * Arrays.toString, which gives null for a null array.
     */
    private BaoXiuDetial[] repairTaskStaffs;
    private BaoXiuDetial staff;
    private String avatar;
    private int completeCount;
    private String mobile;
    private String name;
    private String role;
    private String roleDesc;
    /**
     * scheduleCenter, organize and workType are further nested instances of this class, so a full
     * record can form a tree several levels deep.
     */
    private BaoXiuDetial scheduleCenter;
    private BaoXiuDetial organize;
    private String organizeName;
    private String scheduleName;
    private String userGuid;
    private BaoXiuDetial workType;
    /**
     * A string separate from taskStatus, acceptStatus and revisitStatus; this class does not
     * relate any of them.
     */
    private String status;
    /**
     * The three levels are separate nested instances, not a list, and each can be null
     * independently of the others.
     */
    private BaoXiuDetial repairType1;// 报修分类
    private BaoXiuDetial repairType2;// 报修分类
    private BaoXiuDetial repairType3;// 报修分类
    private int order;
    private String typeNmae;
    /**
     * An int kept apart from the nested repairType1 object; nothing here keeps the two in step.
     */
    private int type1Id;
    private String revisitStatus;
    /**
     * Kept separately from the nested scheduleCenter object; nothing in this class keeps this id
     * and that object's id consistent.
     */
    private int scheduleCenterId;// 调度中心ID
    private String scheduler;
    private String supportPayType;
    private String taskGuid;
    private String taskIsPay;
    private String taskLevel;// 任务工单级别
    private String taskLevelDesc;// 任务工单级别描述
    private String taskSource;// 任务来源
    private String taskStatus;// 任务工单状态
    private String taskStatusDesc;// 任务工单状态描述
    private String unit;
    private String userMobile;
    private String userName;
    /**
     * A string, unlike the float amount, so any arithmetic with it needs the caller to parse it
     * first.
     */
    private String couponAmt;
    private String appointment;
    private String reportPics;
    private String payType;// 支付方式
    private String payTypeDesc;//描述
    private String rankDescription;
    /**
     * Boolean primitive, so it is false until set and can never be null.
     */
    private boolean isRepairAccept;

    public String getAcceptStatus() {
        return acceptStatus;
    }

    public void setAcceptStatus(String acceptStatus) {
        this.acceptStatus = acceptStatus;
    }

    /**
     * The getter is getIsRepairAccept but the setter is setRepairAccept, so tools that pair
     * accessors by name see two different property names.
     */
    public boolean getIsRepairAccept() {
        return isRepairAccept;
    }

    public void setRepairAccept(boolean repairAccept) {
        isRepairAccept = repairAccept;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayTypeDesc() {
        return payTypeDesc;
    }

    public void setPayTypeDesc(String payTypeDesc) {
        this.payTypeDesc = payTypeDesc;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getRankDescription() {
        return rankDescription;
    }

    public void setRankDescription(String rankDescription) {
        this.rankDescription = rankDescription;
    }

    public String getReportPics() {
        return reportPics;
    }

    public void setReportPics(String reportPics) {
        this.reportPics = reportPics;
    }

    public String getAppointment() {
        return appointment;
    }

    public void setAppointment(String appointment) {
        this.appointment = appointment;
    }

    public String getCouponAmt() {
        return couponAmt;
    }

    public void setCouponAmt(String couponAmt) {
        this.couponAmt = couponAmt;
    }

    public BaoXiuDetial getTask() {
        return task;
    }

    /**
     * Stores the given reference; later changes made through that object are visible through
     * getTask.
     */
    public void setTask(BaoXiuDetial task) {
        this.task = task;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAllowRevisit() {
        return allowRevisit;
    }

    public void setAllowRevisit(String allowRevisit) {
        this.allowRevisit = allowRevisit;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public BaoXiuDetial getCommunity() {
        return community;
    }

    public void setCommunity(BaoXiuDetial community) {
        this.community = community;
    }

    /**
     * Uses the is prefix for its boolean getter, unlike getIsRepairAccept.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getCommunityGuid() {
        return communityGuid;
    }

    public void setCommunityGuid(String communityGuid) {
        this.communityGuid = communityGuid;
    }

    public String getCommunityName() {
        return communityName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    public String getCommunityPinYin() {
        return communityPinYin;
    }

    public void setCommunityPinYin(String communityPinYin) {
        this.communityPinYin = communityPinYin;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCommunityHouseId() {
        return communityHouseId;
    }

    public void setCommunityHouseId(String communityHouseId) {
        this.communityHouseId = communityHouseId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGmtDone() {
        return gmtDone;
    }

    public void setGmtDone(String gmtDone) {
        this.gmtDone = gmtDone;
    }

    public String getGmtSchedule() {
        return gmtSchedule;
    }

    public void setGmtSchedule(String gmtSchedule) {
        this.gmtSchedule = gmtSchedule;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public String getHouseGuid() {
        return houseGuid;
    }

    public void setHouseGuid(String houseGuid) {
        this.houseGuid = houseGuid;
    }


    public float getLabourCost() {
        return labourCost;
    }

    public void setLabourCost(float labourCost) {
        this.labourCost = labourCost;
    }

    public String getMaterials() {
        return materials;
    }

    public void setMaterials(String materials) {
        this.materials = materials;
    }

    public float getMaterialsCost() {
        return materialsCost;
    }

    public void setMaterialsCost(float materialsCost) {
        this.materialsCost = materialsCost;
    }

    public String getNeedRevisit() {
        return needRevisit;
    }

    public void setNeedRevisit(String needRevisit) {
        this.needRevisit = needRevisit;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public String getPayStatus() {
        return payStatus;
    }

    /**
     * Setting payStatus does not update payStatusDesc; the caller must set the code and its
     * description together.
     */
    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getPayStatusDesc() {
        return payStatusDesc;
    }

    public void setPayStatusDesc(String payStatusDesc) {
        this.payStatusDesc = payStatusDesc;
    }


    public float getRank() {
        return rank;
    }

    public void setRank(float rank) {
        this.rank = rank;
    }

    public String getRepairDescription() {
        return repairDescription;
    }

    public void setRepairDescription(String repairDescription) {
        this.repairDescription = repairDescription;
    }

    public String getRepairPics() {
        return repairPics;
    }

    public void setRepairPics(String repairPics) {
        this.repairPics = repairPics;
    }

    /**
     * Returns the stored array itself, so writes into it change this object's contents.
     */
    public BaoXiuDetial[] getRepairTaskStaffs() {
        return repairTaskStaffs;
    }

    /**
     * Keeps the caller's array rather than a copy, so later writes by the caller show up here.
     */
    public void setRepairTaskStaffs(BaoXiuDetial[] repairTaskStaffs) {
        this.repairTaskStaffs = repairTaskStaffs;
    }


    public BaoXiuDetial getStaff() {
        return staff;
    }

    public void setStaff(BaoXiuDetial staff) {
        this.staff = staff;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getCompleteCount() {
        return completeCount;
    }

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRoleDesc() {
        return roleDesc;
    }

    public void setRoleDesc(String roleDesc) {
        this.roleDesc = roleDesc;
    }

    public BaoXiuDetial getScheduleCenter() {
        return scheduleCenter;
    }

    public void setScheduleCenter(BaoXiuDetial scheduleCenter) {
        this.scheduleCenter = scheduleCenter;
    }

    public BaoXiuDetial getOrganize() {
        return organize;
    }

    public void setOrganize(BaoXiuDetial organize) {
        this.organize = organize;
    }

    public String getOrganizeName() {
        return organizeName;
    }

    public void setOrganizeName(String organizeName) {
        this.organizeName = organizeName;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public BaoXiuDetial getWorkType() {
        return workType;
    }

    public void setWorkType(BaoXiuDetial workType) {
        this.workType = workType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public BaoXiuDetial getRepairType1() {
        return repairType1;
    }

    public void setRepairType1(BaoXiuDetial repairType1) {
        this.repairType1 = repairType1;
    }

    public BaoXiuDetial getRepairType2() {
        return repairType2;
    }

    public void setRepairType2(BaoXiuDetial repairType2) {
        this.repairType2 = repairType2;
    }

    public BaoXiuDetial getRepairType3() {
        return repairType3;
    }

    public void setRepairType3(BaoXiuDetial repairType3) {
        this.repairType3 = repairType3;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTypeNmae() {
        return typeNmae;
    }

    public void setTypeNmae(String typeNmae) {
        this.typeNmae = typeNmae;
    }

    public int getType1Id() {
        return type1Id;
    }

    public void setType1Id(int type1Id) {
        this.type1Id = type1Id;
    }

    public String getRevisitStatus() {
        return revisitStatus;
    }

    public void setRevisitStatus(String revisitStatus) {
        this.revisitStatus = revisitStatus;
    }

    public int getScheduleCenterId() {
        return scheduleCenterId;
    }

    public void setScheduleCenterId(int scheduleCenterId) {
        this.scheduleCenterId = scheduleCenterId;
    }

    public String getScheduler() {
        return scheduler;
    }

    public void setScheduler(String scheduler) {
        this.scheduler = scheduler;
    }

    public String getSupportPayType() {
        return supportPayType;
    }

    public void setSupportPayType(String supportPayType) {
        this.supportPayType = supportPayType;
    }

    public String getTaskGuid() {
        return taskGuid;
    }

    public void setTaskGuid(String taskGuid) {
        this.taskGuid = taskGuid;
    }

    public String getTaskIsPay() {
        return taskIsPay;
    }

    public void setTaskIsPay(String taskIsPay) {
        this.taskIsPay = taskIsPay;
    }

    public String getTaskLevel() {
        return taskLevel;
    }

    /**
     * Setting taskLevel leaves taskLevelDesc as it was; the two are only consistent if the caller
     * sets both.
     */
    public void setTaskLevel(String taskLevel) {
        this.taskLevel = taskLevel;
    }

    public String getTaskLevelDesc() {
        return taskLevelDesc;
    }

    public void setTaskLevelDesc(String taskLevelDesc) {
        this.taskLevelDesc = taskLevelDesc;
    }

    public String getTaskSource() {
        return taskSource;
    }

    public void setTaskSource(String taskSource) {
        this.taskSource = taskSource;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    /**
     * Setting taskStatus does not update taskStatusDesc; the code and its description must be set
     * together by the caller.
     */
    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getTaskStatusDesc() {
        return taskStatusDesc;
    }

    public void setTaskStatusDesc(String taskStatusDesc) {
        this.taskStatusDesc = taskStatusDesc;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Builds a one-line dump of most fields; acceptStatus, payType, payTypeDesc and isRepairAccept
     * are left out. Nested instances are printed through their own toString, so the output grows
     * with each level. A chain of references leading back to an object already being printed would
     * recurse until the stack overflows.
     */
    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not; a null string prints as
        // 'null', which looks the same as the text null, e.g. userName='null'.
        return "BaoXiuDetial{" +
                "task=" + task +
                ", address='" + address + '\'' +
                ", allowRevisit='" + allowRevisit + '\'' +
                ", amount=" + amount +
                ", appId='" + appId + '\'' +
                ", area='" + area + '\'' +
                ", building='" + building + '\'' +
                ", community=" + community +
                ", checked=" + checked +
                ", communityGuid='" + communityGuid + '\'' +
                ", communityName='" + communityName + '\'' +
                ", communityPinYin='" + communityPinYin + '\'' +
                ", etag='" + etag + '\'' +
                ", gmtCreate='" + gmtCreate + '\'' +
                ", id=" + id +
                ", communityHouseId='" + communityHouseId + '\'' +
                ", description='" + description + '\'' +
                ", gmtDone='" + gmtDone + '\'' +
                ", gmtSchedule='" + gmtSchedule + '\'' +
                ", house='" + house + '\'' +
                ", houseGuid='" + houseGuid + '\'' +
                ", labourCost=" + labourCost +
                ", materials='" + materials + '\'' +
                ", materialsCost=" + materialsCost +
                ", needRevisit='" + needRevisit + '\'' +
                ", operator='" + operator + '\'' +
                ", orgId=" + orgId +
                ", payStatus='" + payStatus + '\'' +
                ", payStatusDesc='" + payStatusDesc + '\'' +
                ", rank=" + rank +
                ", repairDescription='" + repairDescription + '\'' +
                ", repairPics='" + repairPics + '\'' +
                ", repairTaskStaffs=" + Arrays.toString(repairTaskStaffs) +
                ", staff=" + staff +
                ", avatar='" + avatar + '\'' +
                ", completeCount=" + completeCount +
                ", mobile='" + mobile + '\'' +
                ", name='" + name + '\'' +
                ", role='" + role + '\'' +
                ", roleDesc='" + roleDesc + '\'' +
                ", scheduleCenter=" + scheduleCenter +
                ", organize=" + organize +
                ", organizeName='" + organizeName + '\'' +
                ", scheduleName='" + scheduleName + '\'' +
                ", userGuid='" + userGuid + '\'' +
                ", workType=" + workType +
                ", status='" + status + '\'' +
                ", repairType1=" + repairType1 +
                ", repairType2=" + repairType2 +
                ", repairType3=" + repairType3 +
                ", order=" + order +
                ", typeNmae='" + typeNmae + '\'' +
                ", type1Id=" + type1Id +
                ", revisitStatus='" + revisitStatus + '\'' +
                ", scheduleCenterId=" + scheduleCenterId +
                ", scheduler='" + scheduler + '\'' +
                ", supportPayType='" + supportPayType + '\'' +
                ", taskGuid='" + taskGuid + '\'' +
                ", taskIsPay='" + taskIsPay + '\'' +
                ", taskLevel='" + taskLevel + '\'' +
                ", taskLevelDesc='" + taskLevelDesc + '\'' +
                ", taskSource='" + taskSource + '\'' +
                ", taskStatus='" + taskStatus + '\'' +
                ", taskStatusDesc='" + taskStatusDesc + '\'' +
                ", unit='" + unit + '\'' +
                ", userMobile='" + userMobile + '\'' +
                ", userName='" + userName + '\'' +
                ", couponAmt='" + couponAmt + '\'' +
                ", appointment='" + appointment + '\'' +
                ", reportPics='" + reportPics + '\'' +
                ", rankDescription='" + rankDescription + '\'' +
                '}';
    }
}
