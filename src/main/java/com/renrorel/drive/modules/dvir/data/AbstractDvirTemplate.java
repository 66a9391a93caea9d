/*
 * Base for inspection template records stored through ORMLite. It holds a string primary key, a
 * name, instructions, a base value, two integer KPI values, a quick-complete flag and two string
 * lists, added to the account segmentation inherited from Core360AccountSegmented. Each
 * constructor passes account and anchor data to the parent and sets only the name. cloneFrom
 * copies the content fields but not the id or the inherited fields, so a copy can receive its own
 * id and anchor.
 */
package com.renrorel.drive.modules.dvir.data;

import com.renrorel.drive.modules.datasync.data.Core360AccountSegmented;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class AbstractDvirTemplate extends Core360AccountSegmented implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * ORMLite primary key with id = true and no generation, so setId must supply a value before
	 * the row is stored.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	protected String name;
	@DatabaseField
	protected String instructions;
	@DatabaseField
	protected String base;
	@DatabaseField
	protected Integer inspectionKpi;
	@DatabaseField
	protected Integer certificationKpi;
	@DatabaseField
	protected Boolean quickComplete;
	/**
	 * Stored as a Java-serialized value rather than a column per element; the list and its
	 * contents must stay Serializable, which ArrayList of String is.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	protected ArrayList<String> assetType;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	protected ArrayList<String> tags;


	public AbstractDvirTemplate() {
	}

	public AbstractDvirTemplate(String account, String anchor, String name) {
		super(account, anchor);

		this.name = name;
	}

	public AbstractDvirTemplate(String account, String anchor, double value, String detail, String name) {
		super(account, anchor, value, detail);

		this.name = name;
	}

	public AbstractDvirTemplate(String account, String anchor, double value, String detail, String extraDetail, String name) {
		super(account, anchor, value, detail, extraDetail);

		this.name = name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	/**
	 * Copies each non-inherited field except id. The two lists are copied into new ArrayLists, so
	 * later edits to one template's lists do not affect the other, and null lists stay null.
	 */
	public void cloneFrom(AbstractDvirTemplate template) {
		this.name = template.name;
		this.instructions = template.instructions;
		this.base = template.base;
		this.inspectionKpi = template.inspectionKpi;
		this.certificationKpi = template.certificationKpi;
		this.quickComplete = template.quickComplete;
		this.assetType = template.assetType != null ? new ArrayList<>(template.assetType) : null;
		this.tags = template.tags != null ? new ArrayList<>(template.tags) : null;
	}

	public String getName() {
		return name;
	}

	public String getInstructions() {
		return instructions;
	}

	public String getBase() {
		return base;
	}


	public Integer getInspectionKpi() {
		return inspectionKpi;
	}

	public Integer getCertificationKpi() {
		return certificationKpi;
	}

	public Boolean getQuickComplete() {
		return quickComplete;
	}

	public ArrayList<String> getAssetType() {
		return assetType;
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	/**
	 * Overwrites the anchor field inherited from the parent record, which the constructors
	 * otherwise set only through super.
	 */
	public void setAnchor(String anchor) {
		this.anchor = anchor;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Example: name "Pre", id "t1", anchor "a" and two tags give "Pre id:t1 anchor:a tags:2".
		// The tags part is left out when the list is null.
		return this.name + " id:" + this.getId() + " anchor:" + this.getAnchor() + (this.tags != null ? " tags:" + this.tags.size() : "");
	}
}
