/*
 * Base for managers that run a request as a background task and report its response to an
 * Observer. createManager ignores its Context and returns the HttpManager singleton. BaseTask
 * pairs one BaseRequest with the BaseResponse it fills: doInBackground calls getByDB with the
 * DBHelper. Then onPostExecute, or onCancel with error code -2, hands the response first to an
 * AsyncTaskObserver's onPostExecute and then to notifyObserver. The constructor registers the
 * observer on the enclosing manager.
 */
package com.calvario.appmarket.httpclient;

import android.app.Application;
import android.content.Context;

import com.calvario.appmarket.db.DBHelper;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.util.ServiceCommonTask;

public abstract class BaseManager extends Observable implements IManager{

	public static BaseManager createManager(Context context) {
		return HttpManager.getInstance();
	}

	protected abstract void cancel(Observer observer);

	public abstract void cancelAll();

	protected abstract class BaseTask extends ServiceCommonTask<java.lang.Void> {

		protected BaseRequest mRequest;
		protected BaseResponse mResponse;
		protected DBHelper mDB;

		public Observer mObserver;

		public BaseTask(Context context, BaseRequest request,
				BaseResponse response, Observer observer) {
			// Passes tip 0 to the base task; the second constructor lets the caller choose it.
			super(context, 0);
			mRequest = request;
			mResponse = response;
			mObserver = observer;
			if (observer != null) {
				addObserver(observer);
			}

			mDB = DBHelper.getInstance_2((Application) context
					.getApplicationContext());

		}

		public BaseTask(Context context, int tip, BaseRequest request,
				BaseResponse response, Observer observer) {
			super(context, tip);
			mRequest = request;
			mResponse = response;
			mObserver = observer;
			if (observer != null) {
				addObserver(observer);
			}

			mDB = DBHelper.getInstance_2((Application) context
					.getApplicationContext());
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Cleared to 0 before getByDB runs, so a code the response already held does not carry
			// into this run.
			mResponse.errorCode = 0;
			mResponse.getByDB(mDB, mRequest);
			return null;
		}

		@Override
		protected void cancel() {
			super.cancel();
			mObserver = null;
		}

		@Override
		protected void onCancel() {
			// error code for a cancelled task
			mResponse.errorCode = -2;
			if(mObserver != null && mObserver instanceof AsyncTaskObserver) {
				((AsyncTaskObserver)mObserver).onPostExecute(mResponse);
			}
			if (mObserver != null) {
				notifyObserver(mObserver, mResponse);
			}

			// Must come after both notifications, because cancel() nulls mObserver and both null
			// checks above would then skip the callbacks.
			cancel();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mObserver instanceof AsyncTaskObserver) {
				((AsyncTaskObserver) mObserver).onPreExecute(mRequest);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(mObserver != null && mObserver instanceof AsyncTaskObserver) {
				((AsyncTaskObserver)mObserver).onPostExecute(mResponse);
			}
			if (mObserver != null) {
				notifyObserver(mObserver, mResponse);
			}
		}

	}

}
