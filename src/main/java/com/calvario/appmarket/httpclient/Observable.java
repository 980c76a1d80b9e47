package com.calvario.appmarket.httpclient;

import com.calvario.appmarket.httpclient.response.BaseResponse;

import java.util.ArrayList;

/**
 * Holds the observers of the request manager. Unlike java.util.Observable, each reply is handed
 * only to the observer whose request it answers.
 */
public class Observable {

	/**
	 * An observer appears once, however many of its tasks are running.
	 */
	private final ArrayList<Observer> mObservers = new ArrayList<Observer>();

	public Observable() {
	}

	public synchronized void addObserver(Observer observer) {
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public synchronized void deleteObserver(Observer observer) {
		mObservers.remove(observer);
	}

	/**
	 * Delivers the reply to the observer that asked for it.
	 */
	public void notifyObserver(Observer observer, BaseResponse response) {
		observer.update(this, response);
	}
}
