package com.pellezo.card.ui.card;

import java.io.Serializable;

/**
 * The main fields of the user's own card while they are completed: name, company, title and the
 * mobile, which is either typed in or the phone the account is bound to.
 */
public class PrefectInformationModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name = "";
	private String company = "";
	private String position = "";
	private String phoneEdit = "";
	private String bindPhoneString = "";
	private boolean binding;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company == null ? "" : company;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position == null ? "" : position;
	}

	public void setPhoneEdit(String phoneEdit) {
		this.phoneEdit = phoneEdit == null ? "" : phoneEdit;
	}

	public void setBindPhoneString(String bindPhoneString) {
		this.bindPhoneString = bindPhoneString == null ? "" : bindPhoneString;
	}

	/** Whether the mobile is the account's bound phone. */
	public boolean isBinding() {
		return binding;
	}

	public void setBinding(boolean binding) {
		this.binding = binding;
	}

	/** The card's mobile: the typed one, else the bound phone. */
	public String getMobile() {
		return phoneEdit.length() > 0 ? phoneEdit : bindPhoneString;
	}
}
