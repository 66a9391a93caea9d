/*
 * Holds the details of one repaired check item: the item, its name and location, status, who
 * repaired it, when and any notes. All seven values are set once in the constructor and only read
 * back through the getters. Nothing is checked, so null arguments are stored and returned as
 * given. The Date object is kept by reference, so changes made to it by the caller show through
 * getWhenRepaired.
 */
package com.renrorel.drive.modules.dvir.models;

import java.util.Date;

public class RepairedInfoCard implements RepairCard
{
    private String checkItem;
    private String name;
    private String location;
    private String status;
    private String repairer;
    private Date whenRepaired;
    private String notes;

    public RepairedInfoCard(String checkItem, String name, String location,
                            String status, String repairer, Date whenRepaired, String notes)
    {
        this.checkItem = checkItem;
        this.name = name;
        this.location = location;
        this.status = status;
        this.repairer = repairer;
        this.whenRepaired = whenRepaired;
        this.notes = notes;
    }

    public String getCheckItem()
    {
        return checkItem;
    }

    public String getName()
    {
        return name;
    }

    public String getLocation()
    {
        return location;
    }

    public String getStatus()
    {
        return status;
    }

    public String getRepairer()
    {
        return repairer;
    }

    public Date getWhenRepaired()
    {
        return whenRepaired;
    }

    public String getNotes()
    {
        return notes;
    }
}
