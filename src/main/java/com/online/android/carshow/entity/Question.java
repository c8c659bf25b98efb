/*
 * A serializable holder of five String values with plain getters and setters, each storing and
 * returning the field unchanged; unset fields stay null.
 */
package com.online.android.carshow.entity;

import java.io.Serializable;

public class Question implements Serializable {

	/**
	 * Field names are kept in upper case, so the generated accessors carry the same casing, for
	 * example getQ_BODY.
	 */
	private String ID ;
	private String NAME;
	private String QUESTION_ID;
	private String Q_BODY;
	private String Q_HEAD;
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getNAME() {
		return NAME;
	}
	public void setNAME(String nAME) {
		NAME = nAME;
	}
	public String getQUESTION_ID() {
		return QUESTION_ID;
	}
	public void setQUESTION_ID(String qUESTION_ID) {
		QUESTION_ID = qUESTION_ID;
	}
	public String getQ_BODY() {
		return Q_BODY;
	}
	public void setQ_BODY(String q_BODY) {
		Q_BODY = q_BODY;
	}
	public String getQ_HEAD() {
		return Q_HEAD;
	}
	public void setQ_HEAD(String q_HEAD) {
		Q_HEAD = q_HEAD;
	}
}
