/*
 * Carries a domain code together with its domainZhCn text; the constructor sets both, setters can
 * replace them, and getters return them unchanged.
 */
package com.dorroro.beans;

public class UpdateHomeEvent {
	private String domainCode;
	private String domainZhCn;
	
	public UpdateHomeEvent(String domainCode,String domainZhCn){
		this.domainCode=domainCode;
		this.domainZhCn=domainZhCn;
	}
	
	public String getDomainCode()
	{
		return domainCode;
	}

	public String getDomainZhCn()
	{
		return domainZhCn;
	}

	public void setDomainCode(String domainCode)
	{
		this.domainCode = domainCode;
	}

	public void setDomainZhCn(String domainZhCn)
	{
		this.domainZhCn = domainZhCn;
	}


}
