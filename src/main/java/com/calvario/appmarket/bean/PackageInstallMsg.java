/*
 * Pairs a package name with an install flag, both set at construction and changeable later; pkg is
 * also public, isinstall package-private.
 */
package com.calvario.appmarket.bean;

public class PackageInstallMsg {
    public String pkg;
    boolean isinstall;
    public PackageInstallMsg(String pkg,boolean ins){
    	this.pkg = pkg;
    	this.isinstall = ins;
    }
	public String getPkg() {
		return pkg;
	}
	public void setPkg(String pkg) {
		this.pkg = pkg;
	}
	public boolean isIsinstall() {
		return isinstall;
	}
	public void setIsinstall(boolean isinstall) {
		this.isinstall = isinstall;
	}
    
}
