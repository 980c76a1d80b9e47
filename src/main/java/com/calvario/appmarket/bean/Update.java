/*
 * Holds a url, a second string and an int dversion as public fields with accessors; dversion is 0
 * until set.
 */
package com.calvario.appmarket.bean;

public class Update{
   public String url;
   public String vm;
   public int dversion;
public String getUrl() {
	return url;
}
public void setUrl(String url) {
	this.url = url;
}
public String getVm() {
	return vm;
}
public void setVm(String vm) {
	this.vm = vm;
}
public int getDversion() {
	return dversion;
}
public void setDversion(int dversion) {
	this.dversion = dversion;
}

}
