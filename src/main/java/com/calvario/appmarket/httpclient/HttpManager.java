/*
 * Runs the app market's server calls on background threads and hands the parsed results to
 * observers. Each public API method pairs a request with a fresh response object, wraps both in an
 * HttpTask, starts it on AsyncTask's shared thread pool and records it in mHttpTasks, so that
 * cancel, cancelAll and deleteObserver can reach it until onPostExecute removes it. Inside
 * doInBackground a task either POSTs "param=" plus the request's post body, reads the reply
 * (un-gzipping when the server says so), parses it and stores successful results in the database
 * and cache, or falls back to the cache or database. The static compress flag is shared by every
 * task and is read when a task builds its headers. UploadFileHttpTask follows the same path but
 * sends files as a multipart body and skips cache and database.
 */
package com.calvario.appmarket.httpclient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calvario.appmarket.bean.InstallGameinfo;
import com.calvario.appmarket.httpclient.request.AccountLoginRequest;
import com.calvario.appmarket.httpclient.request.AllRankListRequest;
import com.calvario.appmarket.httpclient.request.AlreadyInstallRequest;
import com.calvario.appmarket.httpclient.request.AlterPhoneAuthRequest;
import com.calvario.appmarket.httpclient.request.AlterPhoneRequest;
import com.calvario.appmarket.httpclient.request.AppUpdateRequest;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.BindPhoneRequest;
import com.calvario.appmarket.httpclient.request.ChangePswRequest;
import com.calvario.appmarket.httpclient.request.ClassifyDetailRequest;
import com.calvario.appmarket.httpclient.request.ClassifyListRequest;
import com.calvario.appmarket.httpclient.request.CollectedRequest;
import com.calvario.appmarket.httpclient.request.EditDataRequest;
import com.calvario.appmarket.httpclient.request.ExchangeLaShopRequest;
import com.calvario.appmarket.httpclient.request.ExitLoginRequest;
import com.calvario.appmarket.httpclient.request.FeedbackRequest;
import com.calvario.appmarket.httpclient.request.FindPswRequest;
import com.calvario.appmarket.httpclient.request.GameActivityRequest;
import com.calvario.appmarket.httpclient.request.GameDetailRequest;
import com.calvario.appmarket.httpclient.request.GameGiftRequest;
import com.calvario.appmarket.httpclient.request.GameNoticeRequest;
import com.calvario.appmarket.httpclient.request.GameRaidersRequest;
import com.calvario.appmarket.httpclient.request.GameServiceRequest;
import com.calvario.appmarket.httpclient.request.GameTopRequest;
import com.calvario.appmarket.httpclient.request.GetDoTaskRequest;
import com.calvario.appmarket.httpclient.request.GetLaShopRequest;
import com.calvario.appmarket.httpclient.request.GetSomeoneInfoRequest;
import com.calvario.appmarket.httpclient.request.GetUserInfoRequest;
import com.calvario.appmarket.httpclient.request.GiftDetailRequest;
import com.calvario.appmarket.httpclient.request.GiftPullDownRequest;
import com.calvario.appmarket.httpclient.request.HomeRequest;
import com.calvario.appmarket.httpclient.request.HomeTouchMeRequest;
import com.calvario.appmarket.httpclient.request.HuoDongRequest;
import com.calvario.appmarket.httpclient.request.InputPassWordRequest;
import com.calvario.appmarket.httpclient.request.LoginRequest;
import com.calvario.appmarket.httpclient.request.LoginStatisticsRequest;
import com.calvario.appmarket.httpclient.request.MultiDataRequest;
import com.calvario.appmarket.httpclient.request.MyCoinRequest;
import com.calvario.appmarket.httpclient.request.MyGiftRequest;
import com.calvario.appmarket.httpclient.request.MyTaskRequest;
import com.calvario.appmarket.httpclient.request.NetGameGiftRequest;
import com.calvario.appmarket.httpclient.request.NetGameNoticeRequest;
import com.calvario.appmarket.httpclient.request.NetGameRequest;
import com.calvario.appmarket.httpclient.request.NetGameServerRequest;
import com.calvario.appmarket.httpclient.request.PushStatisticsRequest;
import com.calvario.appmarket.httpclient.request.RaiseRequest;
import com.calvario.appmarket.httpclient.request.RangeInfoRequest;
import com.calvario.appmarket.httpclient.request.RegisterRequest;
import com.calvario.appmarket.httpclient.request.RegisterVerifyRequest;
import com.calvario.appmarket.httpclient.request.ReportRequest;
import com.calvario.appmarket.httpclient.request.ReportTypeRequest;
import com.calvario.appmarket.httpclient.request.ResetPswRequest;
import com.calvario.appmarket.httpclient.request.SearchListRequest;
import com.calvario.appmarket.httpclient.request.SearchResultRequest;
import com.calvario.appmarket.httpclient.request.SearchgridviewRequest;
import com.calvario.appmarket.httpclient.request.SomebodyplayListRequest;
import com.calvario.appmarket.httpclient.request.StatisticsDetailRequest;
import com.calvario.appmarket.httpclient.request.StatisticsDownloadRequest;
import com.calvario.appmarket.httpclient.request.StatisticsGameRequest;
import com.calvario.appmarket.httpclient.request.StatisticsInAndUnRequest;
import com.calvario.appmarket.httpclient.request.ThirdPartyLoginRequest;
import com.calvario.appmarket.httpclient.request.VariousListRequest;
import com.calvario.appmarket.httpclient.request.VariousTitleRequest;
import com.calvario.appmarket.httpclient.response.AccountLoginResponse;
import com.calvario.appmarket.httpclient.response.AllRankListResponse;
import com.calvario.appmarket.httpclient.response.AlreadyInstallResponse;
import com.calvario.appmarket.httpclient.response.AlterPhoneAuthResponse;
import com.calvario.appmarket.httpclient.response.AlterPhoneResponse;
import com.calvario.appmarket.httpclient.response.AppUpdateResponse;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.BindPhoneResponse;
import com.calvario.appmarket.httpclient.response.ChangePswResponse;
import com.calvario.appmarket.httpclient.response.ClassifListResponse;
import com.calvario.appmarket.httpclient.response.ClassifyDetailResponse;
import com.calvario.appmarket.httpclient.response.CollectedResponse;
import com.calvario.appmarket.httpclient.response.EditDataResponse;
import com.calvario.appmarket.httpclient.response.ExchangeLaShopResponse;
import com.calvario.appmarket.httpclient.response.ExitLoginResponse;
import com.calvario.appmarket.httpclient.response.FeedbackResponse;
import com.calvario.appmarket.httpclient.response.FindPswResponse;
import com.calvario.appmarket.httpclient.response.FindPswVerifyResponse;
import com.calvario.appmarket.httpclient.response.FirstOpenRecommendResponse;
import com.calvario.appmarket.httpclient.response.FirstPubishResponse;
import com.calvario.appmarket.httpclient.response.GameActivityResponse;
import com.calvario.appmarket.httpclient.response.GameDetailResponse;
import com.calvario.appmarket.httpclient.response.GameGiftResponse;
import com.calvario.appmarket.httpclient.response.GameNoticeResponse;
import com.calvario.appmarket.httpclient.response.GameRaidersResponse;
import com.calvario.appmarket.httpclient.response.GameServiceResponse;
import com.calvario.appmarket.httpclient.response.GameTopResponse;
import com.calvario.appmarket.httpclient.response.GetDoTaskResponse;
import com.calvario.appmarket.httpclient.response.GetLaShopResponse;
import com.calvario.appmarket.httpclient.response.GetSomeoneDownloadInfoResponse;
import com.calvario.appmarket.httpclient.response.GetSomeoneLoveInfoResponse;
import com.calvario.appmarket.httpclient.response.GetUserInfoResponse;
import com.calvario.appmarket.httpclient.response.GiftDetailReponse;
import com.calvario.appmarket.httpclient.response.GiftPullDownResponse;
import com.calvario.appmarket.httpclient.response.HomeTouchMeResponse;
import com.calvario.appmarket.httpclient.response.HuodongResponse;
import com.calvario.appmarket.httpclient.response.InputPassWordResponse;
import com.calvario.appmarket.httpclient.response.LoginResponse;
import com.calvario.appmarket.httpclient.response.LoginStatisticResponse;
import com.calvario.appmarket.httpclient.response.MoreNewGameResponse;
import com.calvario.appmarket.httpclient.response.MyCoinResponse;
import com.calvario.appmarket.httpclient.response.MyGiftResponse;
import com.calvario.appmarket.httpclient.response.MyTaskResponse;
import com.calvario.appmarket.httpclient.response.NetGameGiftResponse;
import com.calvario.appmarket.httpclient.response.NetGameNoticeResponse;
import com.calvario.appmarket.httpclient.response.NetGameResponse;
import com.calvario.appmarket.httpclient.response.NetGameServerResponse;
import com.calvario.appmarket.httpclient.response.NewHomeResponse;
import com.calvario.appmarket.httpclient.response.PushStatisticsResponse;
import com.calvario.appmarket.httpclient.response.RaiseResponse;
import com.calvario.appmarket.httpclient.response.RangeInfoResponse;
import com.calvario.appmarket.httpclient.response.RegisterResponse;
import com.calvario.appmarket.httpclient.response.RegisterVerifyResponse;
import com.calvario.appmarket.httpclient.response.ReportResponse;
import com.calvario.appmarket.httpclient.response.ReportTypeResponse;
import com.calvario.appmarket.httpclient.response.ResetPswResponse;
import com.calvario.appmarket.httpclient.response.SearchHotGridviewResponse;
import com.calvario.appmarket.httpclient.response.SearchListResponse;
import com.calvario.appmarket.httpclient.response.SearchResultResponse;
import com.calvario.appmarket.httpclient.response.SomebodyplayListResponse;
import com.calvario.appmarket.httpclient.response.ThirdPartyLoginResponse;
import com.calvario.appmarket.httpclient.response.TouristGetLaShopResponse;
import com.calvario.appmarket.httpclient.response.VariousListResponse;
import com.calvario.appmarket.httpclient.response.VariousTitleResponse;
import com.calvario.appmarket.util.MLog;
import com.yi.lib.utils.FileUtils;
import com.yi.lib.utils.LogUtils;
import com.yi.lib.utils.ToolUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class HttpManager extends BaseManager {

    /**
     * Created eagerly when the class loads; getInstance hands out this one object, so the task
     * list below is shared by every caller.
     */
    private static HttpManager mManager = new HttpManager();

    /**
     * Static and read by each task at the moment it builds its request headers, so a setCompress
     * call affects every task that has not yet reached that step.
     */
    private static boolean isCompress = false;

    /**
     * Tasks that have been started and not yet finished or cancelled. The API methods add to it,
     * onPostExecute removes a finished task, and the cancel methods remove cancelled ones
     * themselves, because a cancelled AsyncTask never reaches onPostExecute.
     */
    private LinkedList<HttpTask> mHttpTasks = new LinkedList<HttpTask>();

    /**
     * Returns the instance built at class load; no lazy creation happens here.
     */
    public synchronized static HttpManager getInstance() {
        return mManager;
    }

    /**
     * Assigns the static field, so the setting is global rather than per task; tasks already past
     * the header step keep the headers they built.
     */
    public synchronized void setCompress(boolean b) {
        isCompress = b;
    }

    /**
     * Fields such as mRequest, mResponse, mContext, mObserver, mDB and mInit are inherited from
     * BaseTask. mResponse starts as the template passed in and is replaced by the parsed result,
     * which is what onPostExecute delivers.
     */
    protected class HttpTask extends BaseTask {
        /**
         * Connection for the request in flight. It is set in doInBackground and nulled in its
         * finally block, so cancel only disconnects a connection that is still open.
         */
        protected HttpConnectWrapper wrapper;
        /**
         * Checked between the steps of doInBackground, so a task cancelled mid-way skips the
         * remaining network, parse and save steps.
         */
        protected boolean isCanceled;

        public boolean isCanceled() {
            return isCanceled;
        }

        public HttpTask(Context context, BaseRequest req, BaseResponse resp,
                        Observer observer) {
            super(context, req, resp, observer);
        }

        public HttpTask(Context context, int errorid, BaseRequest req, BaseResponse resp,
                        Observer observer) {
            super(context, errorid, req, resp, observer);
        }

        /**
         * Starts on THREAD_POOL_EXECUTOR so that many requests run in parallel instead of queueing
         * on AsyncTask's default serial executor. The lint suppression covers executeOnExecutor,
         * which needs API 11. Returning this lets callers start the task and add it to mHttpTasks
         * in one expression.
         */
        @SuppressLint("NewApi")
        public HttpTask execute() {
            super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return this;
        }

        /**
         * Order matters here. The flag is set first so the worker stops at its next check. The
         * disconnect unblocks a worker stuck reading the socket. cancel(true) then interrupts the
         * thread and makes AsyncTask skip onPostExecute, which is why callers must take the task
         * out of mHttpTasks themselves. Disconnect errors are only printed, so cancellation still
         * completes.
         */
        protected void cancel() {
            super.cancel();
            isCanceled = true;
            try {
                if (wrapper != null) {
                    wrapper.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cancel(true);
        }

        /**
         * Chooses one of three sources. It uses the network when isRequestNetwork is set, falling
         * back to the cache when the device is offline or the connection fails. It uses the cache
         * alone when isRequestFromCache is set. Otherwise it reads from the database. The result
         * is left in mResponse for onPostExecute.
         */
        protected Void doInBackground(Void... params) {
            // A cache request takes priority: it turns off the network flag, so such a request
            // never touches the network even if both flags were set.
            if (mRequest.isRequestFromCache)
                mRequest.isRequestNetwork = false;
            if (!isCanceled) {
                if (mRequest.isRequestNetwork) {

                    // Without connectivity no connection is opened at all, and the else branch
                    // below serves cached data instead.
                    if (ToolUtils.isNetworkAvailable(mContext)) {
                        wrapper = new HttpConnectWrapper(mContext);
                        wrapper.initURL(mRequest.fetchUrl());
                        InputStream is = null;
                        String serverResponse = null;
                        try {
                            Hashtable<String, String> reqHeader = null;
                            // The header map ends up non-null either way; it holds the gzip
                            // accept-encoding entry only when compression is on, and is otherwise
                            // empty.
                            if (isCompress) {
                                reqHeader = new Hashtable<String, String>();
                                reqHeader.put("accept-encoding", "gzip");
                            }
                            if (reqHeader == null)
                                reqHeader = new Hashtable<String, String>();
                            MLog.e("Request url:", mRequest.fetchUrl());

                            // Checked again because cancel may have run while the wrapper was
                            // being set up; skipping here avoids sending a request whose result
                            // would be dropped.
                            if (!isCanceled) {
                                is = wrapper.httpPost(("param=" + mRequest
                                        .fetchPost()).getBytes(), reqHeader);
                                // getStreamString returns null if the stream is null or cannot be
                                // read, and that null is passed to parse as is.
                                serverResponse = getStreamString(wrapper, is);
                                MLog.e("http response:-------" + serverResponse);
                                // parse returns a new response object. The flag of the template is
                                // copied onto it so that the observer can still tell which call
                                // the result belongs to, since the template is then discarded.
                                BaseResponse _resp = (BaseResponse) mResponse
                                        .parse(serverResponse);
                                _resp.flag = mResponse.flag;
                                mResponse = _resp;
                                MLog.e("test", mResponse.errorCode + "");
                                // A parsed errorCode of Integer.MIN_VALUE counts as success: it
                                // becomes 0, which lets the save step below run for this response.
                                if (mResponse.errorCode == Integer.MIN_VALUE)
                                    mResponse.errorCode = 0;
                            }
                            // Only a successful, non-cancelled reply is persisted, first to the
                            // database and then as the raw server string in the cache. That raw
                            // string is what fetchFromCache later parses again.
                            if (!isCanceled
                                    && mResponse.errorCode == 0) {
                                mResponse.saveToDB(mDB, mRequest);
                                mResponse.saveToCache(serverResponse, mRequest);
                            }
                        } catch (Exception e) {
                            // Called again for its side effect: when the stream is non-null,
                            // getStreamString reads it to the end and closes it in its own finally
                            // block.
                            getStreamString(wrapper, is);
                            LogUtils.w("doInBackground", e);
                            if (e instanceof ConnectException
                                    || e instanceof SocketTimeoutException) {
                                fetchFromCache();
                            }
                        } finally {
                            // Runs after success and failure alike. Setting wrapper to null
                            // afterwards keeps a later cancel from disconnecting a connection that
                            // is already closed.
                            FileUtils.closeStream(is);
                            if (wrapper != null) {
                                wrapper.disconnect();
                                wrapper = null;
                            }
                        }
                    } else if (!isCanceled) {
                        fetchFromCache();
                    }
                } else {
                    // Cache-only path. Exceptions from reading or parsing the cache are swallowed,
                    // so the observer still receives whatever mResponse holds at that point.
                    if (mRequest.isRequestFromCache) {
                        if (!isCanceled) {
                            try {
                                fetchFromCache();
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // Database-only path. errorCode is set to 0 before getByDB runs, so the
                        // result is reported as success unless getByDB changes it.
                        if (!isCanceled) {
                            mResponse.errorCode = 0;
                            mResponse.getByDB(mDB, mRequest);
                            LogUtils.v("http Response:" + mResponse.toString());
                        }
                    }
                }
            } else
                LogUtils.v("http Task canceld");
            return null;
        }

        /**
         * Loads the raw string that saveToCache stored for this request and parses it only when it
         * is non-null, non-empty and not the text "null". The template's flag is kept on the
         * result. Afterwards errorCode becomes 0 unless it is -4. For example, with no cached
         * content the template itself is delivered with errorCode 0, and a cached reply whose
         * errorCode parsed as 7 is also reported as 0.
         */
        private void fetchFromCache() {
            String content = mResponse.fetchFromCache(mRequest);
            MLog.e("fetchFromCache:" + content);
            String flag = mResponse.flag;
            if (content != null && !("null".equals(content)) && !("".equals(content))) {
                mResponse = (BaseResponse) mResponse.parse(content);
            }
            mResponse.flag = flag;
            if (mResponse == null) {
                mResponse = new BaseResponse(-4);
            } else {
                if (mResponse.errorCode != -4) {
                    mResponse.errorCode = 0;
                }
            }
        }

        /**
         * Runs on the UI thread. A task flagged as cancelled skips BaseTask's delivery to the
         * observer but is still removed from the list.
         */
        protected void onPostExecute(Void result) {
            if (!isCanceled) {
                super.onPostExecute(result);
            }
            mHttpTasks.remove(this);
        }

        /**
         * Two tasks count as equal only when they share the same context, request and response
         * objects (compared by reference) and both have a non-null mInit that compares equal. If
         * either mInit is null, the result is false.
         */
        @Override
        public boolean equals(Object o) {
            HttpTask task = (HttpTask) o;
            return task != null && mContext == task.mContext
                    && mRequest == task.mRequest && mResponse == task.mResponse
                    && mInit != null && task.mInit != null
                    && mInit.equals(task.mInit);
        }
    }

    /**
     * Matching tasks are first collected in a separate list and removed afterwards, because
     * removing them from mHttpTasks inside the for-each loop would throw
     * ConcurrentModificationException. They must be removed here because cancelled tasks never
     * reach onPostExecute.
     */
    public void cancel(Observer observer) {
        ArrayList<HttpTask> tasks = new ArrayList<HttpManager.HttpTask>();
        for (HttpTask httpTask : mHttpTasks) {
            if (httpTask.mObserver == observer) {
                httpTask.cancel();
                tasks.add(httpTask);
            }
        }
        mHttpTasks.removeAll(tasks);
    }

    /**
     * Same collect-then-remove pattern as cancel(Observer), applied to every task still in the
     * list.
     */
    public void cancelAll() {
        ArrayList<HttpTask> tasks = new ArrayList<HttpManager.HttpTask>();
        for (HttpTask httpTask : mHttpTasks) {
            httpTask.cancel();
            tasks.add(httpTask);
        }
        mHttpTasks.removeAll(tasks);
    }

    /**
     * Unregisters the observer first and then cancels every task that reports to it, so a closing
     * screen gets no late callbacks from requests it started.
     */
    public synchronized void deleteObserver(Observer observer) {
        super.deleteObserver(observer);
        cancel(observer);
    }

    /**
     * Counts only tasks still in the list; finished and cancelled tasks are no longer included.
     */
    public int getTasksSize() {
        return mHttpTasks.size();
    }

    /**
     * Reads the whole reply into one string. A Content-Encoding that ends in "gzip" in any case,
     * for example "GZIP" or "x-gzip", switches to a GZIPInputStream. It returns null when the
     * stream is null or any read step fails. The finally block closes the reader and the stream
     * underneath, whether that is the raw stream or the gzip wrapper.
     */
    private static String getStreamString(HttpConnectWrapper conn, InputStream is) {
        InputStream errorStream = null;
        BufferedReader br = null;
        try {
            if (is != null) {
                errorStream = is;
                try {
                    String contentEncoding = conn.getContentEncoding();
                    if (!TextUtils.isEmpty(contentEncoding)
                            && contentEncoding.toLowerCase().endsWith("gzip")) {
                        // The GZIPInputStream constructor already reads the gzip header, so a body
                        // that is not really gzip fails here and the method returns null.
                        errorStream = new GZIPInputStream(is);
                        br = new BufferedReader(new InputStreamReader(
                                errorStream));
                    } else
                        br = new BufferedReader(new InputStreamReader(is));
                    StringBuffer sb = new StringBuffer();
                    String line;
                    // readLine drops line terminators and nothing is added back, so a reply spread
                    // over several lines is joined without separators, e.g. "{\"a\":1,\n\"b\":2}"
                    // becomes "{\"a\":1,\"b\":2}".
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    return sb.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        } finally {
            try {
                if (br != null)
                    br.close();
                if (errorStream != null)
                    errorStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every API method below follows the same three steps: build the request, pair it with a new
     * response of the type the reply should parse into, then start the task and register it. In
     * some methods the first request argument is a fixed string, while others pass the caller's id
     * through unchanged.
     */
    public void login(Context context, String lg, int mid, String token,
                      String province, String city, String method, String content,
                      String way, String _long, String lati, Observer observer) {
        HttpTask task = new HttpTask(context, new LoginRequest("99", lg, mid, token,
                province, city, method, content, way, _long, lati),
                new LoginResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getHome(Context context, Observer observer) {
        HttpTask task = new HttpTask(context, new HomeRequest("146"),
                new NewHomeResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getGameDetail(Context context, String gid, String imei,
                              Observer observer) {
        HttpTask task = new HttpTask(context, new GameDetailRequest("104", gid, imei),
                new GameDetailResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    /**
     * Unlike most listing calls, the request's first argument here is the caller-supplied id
     * rather than a fixed string.
     */
    public void getRankList(Context context, String id, int startIndex,
                            int pagesize, Observer observer) {
        HttpTask task = new HttpTask(context, new AllRankListRequest(id,
                startIndex, pagesize), new AllRankListResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getClassifyList(Context context, String id, String fathertypeid,
                                int startIndex, int pagesize, Observer observer) {
        HttpTask task = new HttpTask(context, new ClassifyListRequest(id,
                fathertypeid, startIndex, pagesize), new ClassifListResponse(),
                observer);
        mHttpTasks.add(task.execute());
    }

    public void getReportType(Context context, Observer observer) {
        HttpTask task = new HttpTask(context,
                new ReportTypeRequest("122"), new ReportTypeResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void report(Context context, String gid, String imei,
                       String reportid, String content, String phonetype,
                       String androidversion, Observer observer) {
        HttpTask task = new HttpTask(context, new ReportRequest("112", gid, imei,
                reportid, content, phonetype, androidversion),
                new ReportResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getGameTop(Context context, String id, int startindex,
                           int pagesize, Observer observer) {
        HttpTask task = new HttpTask(context, new GameTopRequest(id, startindex,
                pagesize), new GameTopResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getClassifyDetaillist(Context context, int startindex,
                                      int pagesize, String id, Observer observer) {
        HttpTask task = new HttpTask(context, new ClassifyDetailRequest("119", startindex,
                pagesize, id), new ClassifyDetailResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getVariousList(Context context, int startIndex,
                               int pageSize, Observer observer) {
        HttpTask task = new HttpTask(context, new VariousListRequest("160", startIndex,
                pageSize), new VariousListResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getGameNotice(Context context, int startindex, int pagesize,
                              String id, Observer observer) {
        HttpTask task = new HttpTask(context, new GameNoticeRequest("105", startindex,
                pagesize, id), new GameNoticeResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getGameService(Context context, int startindex, int pagesize,
                               String id, Observer observer) {
        HttpTask task = new HttpTask(context, new GameServiceRequest("106", startindex,
                pagesize, id), new GameServiceResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getGameGift(Context context, int startindex, int pagesize,
                            String id, String imei, Observer observer) {
        HttpTask task = new HttpTask(context, new GameGiftRequest("107", startindex,
                pagesize, id, imei), new GameGiftResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getGameActivity(Context context, int startindex, int pagesize,
                                String id, Observer observer) {
        HttpTask task = new HttpTask(context, new GameActivityRequest("108",
                startindex, pagesize, id), new GameActivityResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getGameRaiders(Context context, int startindex, int pagesize,
                               String id, Observer observer) {
        HttpTask task = new HttpTask(context, new GameRaidersRequest("109", startindex,
                pagesize, id), new GameRaidersResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void pullDownGift(Context context, String id, String imei,
                             String userid, Observer observer) {
        HttpTask task = new HttpTask(context, new GiftPullDownRequest("121", id, imei,
                userid), new GiftPullDownResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getNetGame(Context context, Observer observer) {
        HttpTask task = new HttpTask(context,
                new NetGameRequest("113"), new NetGameResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getNetGameNotice(Context context, int startIndex, int pageSize,
                                 Observer observer) {
        HttpTask task = new HttpTask(context, new NetGameNoticeRequest("126", startIndex,
                pageSize), new NetGameNoticeResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getNetGameGift(Context context, int startindex, int pagesize,
                               String id, Observer observer) {
        HttpTask task = new HttpTask(context, new NetGameGiftRequest("125", startindex,
                pagesize, id), new NetGameGiftResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getNetGameServer(Context context, int startId, int pageSize,
                                 Observer observer) {
        HttpTask task = new HttpTask(context, new NetGameServerRequest("127", startId,
                pageSize), new NetGameServerResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getMyGift(Context context, int startindex, int pagesize,
                          String userid, Observer observer) {
        HttpTask task = new HttpTask(context,
                new MyGiftRequest("120", startindex, pagesize, userid),
                new MyGiftResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    /**
     * The list of installed games is handed to the request as is; how it is serialized into the
     * post body is decided by AlreadyInstallRequest.
     */
    public void getAlreadyInstall(Context context, String no,
                                  List<InstallGameinfo> info, String userid, Observer observer) {
        HttpTask task = new HttpTask(context, new AlreadyInstallRequest(no, info, userid),
                new AlreadyInstallResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getVariousTitle(Context context, String contentid,
                                int isdownload, String imei, Observer observer) {
        HttpTask task = new HttpTask(context, new VariousTitleRequest("132",
                contentid, isdownload, imei), new VariousTitleResponse(),
                observer);
        mHttpTasks.add(task.execute());
    }

    public void Raise(Context context, String contentId, String gameid,
                      String imei, String score, Observer observer) {
        HttpTask task = new HttpTask(context, new RaiseRequest("111", gameid, imei,
                score), new RaiseResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    /**
     * The reply is parsed into a plain BaseResponse, so observers of this call see only the base
     * fields such as errorCode and flag.
     */
    public void statisticsGame(Context context, String contentid,
                               String userid, int clickcount, String source, Observer observer) {
        HttpTask task = new HttpTask(context, new StatisticsGameRequest("134", contentid,
                userid, clickcount, source), new BaseResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    /**
     * The request receives userid before contentid, the reverse of this method's parameter order,
     * plus a fixed "1" as its last argument.
     */
    public void statisticsDownload(Context context, String contentid,
                                   String userid, Observer observer) {
        HttpTask task = new HttpTask(context,
                new StatisticsDownloadRequest(
                        "135", userid, contentid, "1"), new BaseResponse(),
                observer);
        mHttpTasks.add(task.execute());
    }

    public void statisticsDetail(Context context, String contentid,
                                 String userid, int convertpage, Observer observer) {
        // As in statisticsDownload, the request takes userid before contentid, the reverse of the
        // parameter order here.
        HttpTask task = new HttpTask(context, new StatisticsDetailRequest("136", userid,
                contentid, convertpage), new BaseResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void appupdate(Context context, String id, String userid, Observer observer) {
        HttpTask task = new HttpTask(context,
                new AppUpdateRequest("138", userid),
                new AppUpdateResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void giftDetail(Context context, String id, String userid, String giftid, Observer observer) {
        HttpTask task = new HttpTask(context, new GiftDetailRequest("139", userid, giftid), new GiftDetailReponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void LoginStatistic(Context context, String id, String imei, String phonetype, String location, Observer observer) {
        HttpTask task = new HttpTask(context, new LoginStatisticsRequest(id, imei, phonetype, location), new LoginStatisticResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void PushStatistic(Context context, String id, String pushid, String counttype, Observer observer) {
        MLog.e("test", "HttpManager:PushStatistic" + pushid + "counttype" + counttype);
        HttpTask task = new HttpTask(context, new PushStatisticsRequest(id, pushid, counttype), new PushStatisticsResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void SomebodyPlay(Context context, String id, String curpage, String pageSize, String userid, Observer observer) {
        HttpTask task = new HttpTask(context, new SomebodyplayListRequest(id, curpage, pageSize, userid), new SomebodyplayListResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getTouchMe(Context context, String imei, Observer observer) {
        HttpTask task = new HttpTask(context, new HomeTouchMeRequest("158", imei),
                new HomeTouchMeResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void feedback(Context context, String method, String conentent, String imei, String phototype, Observer observer) {
        HttpTask task = new HttpTask(context, new FeedbackRequest("201", conentent, imei, phototype), new FeedbackResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void mytask(Context context, String id, String sID, String sign, Observer observer) {
        HttpTask task = new HttpTask(context, new MyTaskRequest("207", sID, sign), new MyTaskResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void mycoin(Context context, String id, String userid, String sign, int currpage, int pageSize, Observer observer) {
        HttpTask task = new HttpTask(context, new MyCoinRequest(id, userid, sign, currpage, pageSize), new MyCoinResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    /**
     * Builds the same request and response types as mycoin, with the caller's id passed through,
     * so the two differ only in the id the caller supplies.
     */
    public void mylevel(Context context, String id, String userid, String sign, int currpage, int pageSize, Observer observer) {
        HttpTask task = new HttpTask(context, new MyCoinRequest(id, userid, sign, currpage, pageSize), new MyCoinResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void editData(Context context, String id, String nickname, String sex,
                         String birthday, String location, String sID, String sign
            , String character, Observer observer) {
        HttpTask task = new HttpTask(context, new EditDataRequest("203", nickname, sex, birthday, location, sID, sign
                , character), new EditDataResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getUserInfo(Context context, String id, String sID, String sign, String imei, Observer observer) {
        HttpTask task = new HttpTask(context, new GetUserInfoRequest("204", sID, sign, imei), new GetUserInfoResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    /**
     * Only the ids "209" and "210" start a request, each with its own response type. Any other id
     * starts nothing, and the observer gets no callback at all.
     */
    public void getSomeoneInfo(Context context, String id, Observer observer) {
        if ("209".equals(id)) {
            HttpTask task = new HttpTask(context, new GetSomeoneInfoRequest(id), new GetSomeoneDownloadInfoResponse(), observer);
            mHttpTasks.add(task.execute());
        } else if ("210".equals(id)) {
            HttpTask task = new HttpTask(context, new GetSomeoneLoveInfoRequest(id), new GetSomeoneLoveInfoResponse(), observer);
            mHttpTasks.add(task.execute());
        }

    }

    public void accountLogin(Context context, String id, String account, String pwd, Observer observer) {
        HttpTask task = new HttpTask(context, new AccountLoginRequest(id, account, pwd), new AccountLoginResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void thirdPartyLogin(Context context, String id, String platformType, String platformUserId, String account, Observer observer) {
        HttpTask task = new HttpTask(context, new ThirdPartyLoginRequest(id, platformType, platformUserId, account), new ThirdPartyLoginResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void changePsw(Context context, String id, String userid, String pwd, Observer observer) {
        HttpTask task = new HttpTask(context, new ChangePswRequest(id, userid, pwd), new ChangePswResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void register(Context context, String id, String imei, String contact, String msgType, Observer observer) {
        HttpTask task = new HttpTask(context, new RegisterRequest(id, imei, contact, msgType), new RegisterResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void registerVerify(Context context, String id, String contact, String authcode, String type, Observer observer) {
        HttpTask task = new HttpTask(context, new RegisterVerifyRequest(id, contact, authcode, type), new RegisterVerifyResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void inputPassWord(Context context, String id, String imei, String authcode, String password, Observer observer) {
        HttpTask task = new HttpTask(context, new InputPassWordRequest(id, imei, authcode, password), new InputPassWordResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getDoTask(Context context, String id, String userid, String pwd, String imei, String taskid, Observer observer) {
        HttpTask task = new HttpTask(context, new GetDoTaskRequest("208", userid, pwd, imei, taskid), new GetDoTaskResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getLaShop(Context context, String id, String userid, String pwd, int currpage, int pageSize, Observer observer) {
        HttpTask task = new HttpTask(context, new GetLaShopRequest(id, userid, pwd, currpage, pageSize), new GetLaShopResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void exchangeLaShop(Context context, String id, String userid, String pwd, int imei, Observer observer) {
        HttpTask task = new HttpTask(context, new ExchangeLaShopRequest(id, userid, pwd, imei), new ExchangeLaShopResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    /**
     * Uses the GetLaShopRequest overload that takes no user id or password, and parses the reply
     * into a separate tourist response type.
     */
    public void touristGetLaShop(Context context, String id, int currpage, int pageSize, Observer observer) {
        HttpTask task = new HttpTask(context, new GetLaShopRequest(id, currpage, pageSize), new TouristGetLaShopResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void exitLogin(Context context, String id, String userid, String pwd, Observer observer) {
        HttpTask task = new HttpTask(context, new ExitLoginRequest(id, userid, pwd), new ExitLoginResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void findPsw(Context context, String id, String infoType, String imei, Observer observer) {
        HttpTask task = new HttpTask(context, new FindPswRequest(id, infoType, imei), new FindPswResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void findPswVerify(Context context, String id, String contact, String verificationCode, String type, Observer observer) {
        // Reuses the registration-verify request with the fixed id "216", but parses the reply as
        // a find-password verify response.
        HttpTask task = new HttpTask(context, new RegisterVerifyRequest("216", contact, verificationCode, type), new FindPswVerifyResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void resetPsw(Context context, String id, String userId, String pwd, String currentpwd, String newpwd, Observer observer) {
        HttpTask task = new HttpTask(context, new ResetPswRequest(id, userId, pwd, currentpwd, newpwd), new ResetPswResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void alterPhoneAuth(Context context, String id, String userId, String pwd, String oldphone, Observer observer) {
        HttpTask task = new HttpTask(context, new AlterPhoneAuthRequest(id, userId, pwd, oldphone), new AlterPhoneAuthResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void alterPhone(Context context, String id, String userId, String pwd, String newphone, String authcode, Observer observer) {
        HttpTask task = new HttpTask(context, new AlterPhoneRequest(id, userId, pwd, newphone, authcode), new AlterPhoneResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void bindPhone(Context context, String id, String imei, String sid, String sign, String msgcode, String type, String password, Observer observer) {
        // The request's argument order differs from this method's: it takes sid, sign, msgcode,
        // password, type and then imei.
        HttpTask task = new HttpTask(context, new BindPhoneRequest(id, sid, sign, msgcode, password, type, imei), new BindPhoneResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getSearchHotgridview(Context context, String id, int startIndex, Observer observer) {
        HttpTask task = new HttpTask(context, new SearchgridviewRequest(id, startIndex), new SearchHotGridviewResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getSearchList(Context context, int startindex, int pagesize, String gameName, Observer observer) {
        HttpTask task = new HttpTask(context, new SearchListRequest("115", startindex, pagesize, gameName), new SearchListResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getSearchResult(Context context, int startindex, int pagesize, String gameName, Observer observer) {
        HttpTask task = new HttpTask(context, new SearchResultRequest("148", startindex, pagesize, gameName), new SearchResultResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void statisticsInAndUn(Context context, String id, String imei, int type, String pkg, String versionName, int versionCode, String versionCodes, Observer observer) {
        // Like the other statistics calls, the reply is parsed only as a plain BaseResponse.
        HttpTask task = new HttpTask(context, new StatisticsInAndUnRequest(id, imei, type, pkg, versionName, versionCode, versionCodes), new BaseResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    /**
     * 获取首次开启推荐
     */
    public void getFirstOpenRecommend(Context context, String id, Observer observer) {
        // Reuses the home request type with a different fixed id and parses into a first-open
        // recommendation response.
        HttpTask task = new HttpTask(context, new HomeRequest("147"),
                new FirstOpenRecommendResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    /**
     * 获取活动
     */
    public void getHuoDong(Context context, String id, int startindex, int pagesize, Observer observer) {
        // getHuoDong, getMoreNewGame and getFirstPubish all build HuoDongRequest and differ only
        // in the fixed id string and the response type.
        HttpTask task = new HttpTask(context, new HuoDongRequest("149", startindex, pagesize), new HuodongResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    /**
     * 更多新游
     */
    public void getMoreNewGame(Context context, String id, int startindex, int pagesize, Observer observer) {
        HttpTask task = new HttpTask(context, new HuoDongRequest("150", startindex, pagesize), new MoreNewGameResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    /**
     * 首发游戏
     */
    public void getFirstPubish(Context context, String id, int startindex, int pagesize, Observer observer) {
        HttpTask task = new HttpTask(context, new HuoDongRequest("151", startindex, pagesize), new FirstPubishResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void getRangeInfo(Context context, String id, Observer observer) {
        HttpTask task = new HttpTask(context, new RangeInfoRequest(id), new RangeInfoResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    public void collected(Context context, String id, String gid, String imei, Observer observer) {
        HttpTask task = new HttpTask(context, new CollectedRequest(id, gid, imei), new CollectedResponse(), observer);
        mHttpTasks.add(task.execute());
    }

    /**
     * Upload variant of HttpTask. It always uses the network when allowed and reachable, and never
     * reads or writes the cache or database. It sends the request's files and file names as a
     * multipart body and places the param string in the URL query as well.
     */
    class UploadFileHttpTask extends HttpTask {
        /**
         * The same object as mRequest, kept with its MultiDataRequest type so that files and
         * fileNames can be read without a cast.
         */
        MultiDataRequest request;

        public UploadFileHttpTask(Context context, BaseRequest req,
                                  BaseResponse resp, Observer observer) {
            super(context, req, resp, observer);
        }

        public UploadFileHttpTask(Context context, int errorid, MultiDataRequest req,
                                  BaseResponse resp, Observer observer) {
            super(context, errorid, req, resp, observer);
            request = req;
        }

        public UploadFileHttpTask(Context context, MultiDataRequest req,
                                  BaseResponse resp, Observer observer) {
            super(context, req, resp, observer);
            request = req;
        }

        /**
         * Overrides the base flow entirely. If the network flag is off or the device is offline it
         * does nothing, and mResponse stays the unparsed template. Unlike the plain task, it does
         * not turn a parsed errorCode of Integer.MIN_VALUE into 0.
         */
        protected Void doInBackground(Void... params) {
            if (!isCanceled) {
                LogUtils.v("http Request:" + mRequest.toString());
                if (mRequest.isRequestNetwork
                        && ToolUtils.isNetworkAvailable(mContext)) {
                    wrapper = new HttpConnectWrapper(mContext);
                    // The URL becomes fetchUrl + "?param=" + fetchPost, so the same parameter
                    // string is sent both in the query and as the "param=" part of the multipart
                    // body below.
                    StringBuffer urlBuffer = new StringBuffer().append(mRequest.fetchUrl())
                            .append("?").append("param=").append(mRequest.fetchPost());
                    wrapper.initURL(urlBuffer.toString());
                    InputStream is = null;
                    try {
                        Hashtable<String, String> reqHeader = null;
                        if (isCompress) {
                            reqHeader = new Hashtable<String, String>();
                            reqHeader.put("accept-encoding", "gzip");
                        }

                        if (reqHeader == null)
                            reqHeader = new Hashtable<String, String>();
                        // As in HttpTask, the cancel check sits just before the blocking call, so
                        // a task cancelled during setup sends nothing.
                        if (!isCanceled) {
                            is = wrapper.httpMultiPost(("param=" + mRequest.fetchPost()).getBytes(), reqHeader, request.files, request.fileNames);
                            String serverResponse = getStreamString(wrapper, is);
                            LogUtils.d("http server:" + serverResponse);
                            // Same template-to-result swap as in HttpTask: the parsed object
                            // replaces mResponse and inherits the template's flag.
                            BaseResponse _resp = (BaseResponse) mResponse.parse(serverResponse);
                            _resp.flag = mResponse.flag;
                            mResponse = _resp;
                        }
                    } catch (Exception e) {
                        LogUtils.w("doInBackground", e);
                        // Any failure is reported as errorCode 1 on the current response. There is
                        // no cache fallback, so the observer always learns that the upload did not
                        // succeed.
                        mResponse.errorCode = 1;
                    } finally {
                        // Only the stream is closed here; the wrapper field is not cleared, unlike
                        // in HttpTask's finally block.
                        FileUtils.closeStream(is);
                    }
                }
            } else
                LogUtils.v("http Task canceld");
            return null;
        }
    }
}
