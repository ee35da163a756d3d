/*
 * Holds one entry of a user's work history as plain mutable fields, filled through setters and
 * read back through getters. Being Serializable, the whole object, including its int dates, can go
 * through Java serialization.
 */
package com.pellezo.card.entity;

import java.io.Serializable;

/** One job of a user's work history (table _pellezo_resume). */
public class Resume implements Serializable {
    /** The server's id of the entry, set once it is saved there. */
    private String workId;
    private String userId;
    private String ownerId;
    private String company;
    private String title;
    private String department;
    /** "1" when it is the current job. */
    private String currentJob = "0";
    /**
     * Begin and end dates are separate year and month ints that start at 0, so an entry never
     * given dates reads as year 0, month 0.
     */
    private int beginYear;
    private int beginMonth;
    private int endYear;
    private int endMonth;

    public String getWorkId() { return workId; }
    public void setWorkId(String workId) { this.workId = workId; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setOwnerId(String ownerId) { this.ownerId = ownerId; }
    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDepartment() { return department; }
    public void setDepartment(String department) { this.department = department; }
    /**
     * Returns the stored string as is; any value other than "1", such as the default "0", marks a
     * past job.
     */
    public String getCurrentJob() { return currentJob; }
    public void setCurrentJob(String currentJob) { this.currentJob = currentJob; }
    public int getBeginYear() { return beginYear; }
    public void setBeginYear(int beginYear) { this.beginYear = beginYear; }
    public int getBeginMonth() { return beginMonth; }
    public void setBeginMonth(int beginMonth) { this.beginMonth = beginMonth; }
    public int getEndYear() { return endYear; }
    public void setEndYear(int endYear) { this.endYear = endYear; }
    public int getEndMonth() { return endMonth; }
    public void setEndMonth(int endMonth) { this.endMonth = endMonth; }
}
