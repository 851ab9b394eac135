/*
 * Holds a repair task parsed from JSON, and the same class also holds the paged list of tasks. On
 * a task, the id, guid, description, creation time and status fields are filled. On a page,
 * content holds the tasks and totalPages gives the page count.
 */
package com.android.silin.beans;

import java.io.Serializable;
import java.util.List;

/**
 * A repair task in the list, and also the page that holds them: {"content":[…],"totalPages":N}.
 */
public class BaoXiuData implements Serializable {

    /**
     * Number of the task; the detail screen shows it as the 报修单号.
     */
    private int id;
    private String taskGuid;
    private String description;
    private String gmtCreate;
    /**
     * Status code of the task, while taskStatusDesc is the text for display.
     */
    private String taskStatus;
    private String taskStatusDesc;
    /**
     * Filled only on the page object; each element is a task whose own content and totalPages stay
     * unset.
     */
    private List<BaoXiuData> content;
    /**
     * Total number of pages, which a caller can use to stop asking for more pages.
     */
    private int totalPages;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTaskGuid() {
        return taskGuid;
    }

    public void setTaskGuid(String taskGuid) {
        this.taskGuid = taskGuid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getTaskStatusDesc() {
        return taskStatusDesc;
    }

    public void setTaskStatusDesc(String taskStatusDesc) {
        this.taskStatusDesc = taskStatusDesc;
    }

    public List<BaoXiuData> getContent() {
        return content;
    }

    public void setContent(List<BaoXiuData> content) {
        this.content = content;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
