/*
 * Builds a Google API client for the signed-in account in the constructor, then on a background
 * thread requests "people/me" limited to genders and age ranges, and hands the parsed profile to
 * the listener on the UI thread. The client gets a scope string built from two scopes, a
 * credential tied to the account, an HTTP transport picked by SDK level, a JSON factory and the
 * app name. fetchPerson executes the request by hand along one of two paths, then decides from the
 * method and status whether there is a body to parse. Any caught failure is printed, recorded in
 * errorCode, and delivers null.
 */
package com.solnoto.chillx.tasks;

import android.accounts.Account;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.premium.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.b.a.a.d.b_2.ChainedInterceptor;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AgeRangeTask extends AsyncTask {

    /**
     * Tag passed to the listener along with the result
     */
    private static  String TAG = AgeRangeTask.class.getSimpleName();

    private static  String SCOPE = "https://www.googleapis.com/auth/profile.agerange.read";

    private com.google.b.b.a.a.a_2 peopleService;
    private final ItemsCallback listener;
    /**
     * Starts at -1 and is set to 0, 1 or 2 by the catch blocks in fetchPerson.
     */
    private int errorCode = -1;
    private Activity activity;

    /**
     * The client is built synchronously on the calling thread, before execute is called.
     */
    public AgeRangeTask(GoogleSignInAccount acct, Activity activity, ItemsCallback listener) {
        this.activity = activity;
        this.listener = listener;
        this.peopleService = getPeopleService(acct, activity);
    }

    private com.google.b.b.a.a.a_2 getPeopleService(GoogleSignInAccount account, Activity activity) {
        List<String> scopes = Arrays.asList("profile", SCOPE);
        com.google.b.a.d.a.a.a.a.d_2.a(scopes != null && scopes.iterator().hasNext());

        // OAuth2 scope string: "oauth2: " followed by the space-separated scopes
        com.google.b.a.d.a.a.a.a.c_2 joiner =
                new com.google.b.a.e.n(new com.google.b.a.d.a.a.a.a.c_2(" ")).a;
        Iterator<String> iterator = scopes.iterator();
        String joinedScopes = String.valueOf(joiner.a(new StringBuilder(), iterator).toString());
        // The scope list is fixed at two non-empty entries, so the join is never empty here and
        // the result is always the prefix followed by both scopes.
        String scope = joinedScopes.length() != 0 ? "oauth2: ".concat(joinedScopes) : new String("oauth2: ");

        com.google.b.a.a.a.a.b.a.a_2 credential = new com.google.b.a.a.a.a.b.a.a_2(activity, scope);

        // An android Account of type "com.google" is created from the signed-in account, and both
        // it and its name are assigned onto the credential.
        credential.c = (credential.d = new Account(account.b, "com.google")).name;

        // API level 9 (Gingerbread) and above get one transport class, and older levels get the
        // other.
        com.google.b.a.b.u transport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                ? new com.google.b.a.b.b.e() : new com.google.b.a.b.a.c_2();
        com.google.b.a.c.a.a_2 jsonFactory = com.google.b.a.c.a.a_2.a_3.a;


        com.google.b.b.a.a.a_2.a_3 requestBuilder =
                new com.google.b.b.a.a.a_2.a_3(transport, jsonFactory, credential);
        // The app_name string resource is handed to the request builder before the service is
        // constructed from it.
        String app = activity.getResources().getString(R.string.app_name);

        com.google.b.b.a.a.a_2.a_3 buildRequest = requestBuilder.h(app);

        com.google.b.b.a.a.a_2 peopleService = new com.google.b.b.a.a.a_2(buildRequest);

        return peopleService;

    }

    @Override
    protected Object doInBackground(Object... params) {
        return fetchPerson();
    }

    @Override
    protected void onPostExecute(Object obj) {
        // obj is null when fetchPerson caught a failure or the response had no content, so the
        // listener must accept null.
        com.google.b.b.a.a.a.h personResponse = (com.google.b.b.a.a.a.h) obj;
        if(listener != null) listener.onTaskResult(personResponse, TAG);
    }
    private com.google.b.b.a.a.a.h fetchPerson() {
        com.google.b.b.a.a.a.h profile = null;
        try {
            com.google.b.b.a.a.a_2.b_2.a_3 request = peopleService.new b_2().a("people/me");
            // The request is restricted to the "genders,ageRanges" fields.
            request.j = "genders,ageRanges";

            // Execute the request, directly or through the uploader when one is set
            com.google.b.a.b.r response;
            if (request.i == null) {
                com.google.b.a.d.a.a.a.a.d_2.a(request.i == null);
                com.google.b.a.d.a.a.a.a.d_2.a(true);
                String requestMethod = request.a;
                com.google.b.a.b.o httpRequest = request.a().b.a(requestMethod, request.b(), request.b);
                new com.google.b.a.a.b_2().b(httpRequest);
                httpRequest.m_2 = request.a().a();
                if (request.b == null && (request.a.equals("POST") || request.a.equals("PUT")
                        || request.a.equals("PATCH"))) {
                    httpRequest.f = new com.google.b.a.b.e();
                }
                httpRequest.b.putAll(request.c);
                if (!request.g) {
                    httpRequest.n_2 = new com.google.b.a.b.f();
                }
                // The interceptor already on the HTTP request is passed into the
                // ChainedInterceptor that replaces it, together with the request.
                com.google.b.a.b.t previousInterceptor = httpRequest.l_2;
                httpRequest.l_2 = new ChainedInterceptor(request, previousInterceptor, httpRequest);
                response = httpRequest.a();
            } else {
                com.google.b.a.b.g content = request.b();
                // throwOnError is read from a freshly built HTTP request before the upload path
                // runs; when it is set and the response check after upload fails, the exception
                // built by the request is thrown.
                boolean throwOnError = request.a().b.a(request.a, content, request.b).o;
                com.google.b.a.a.c.a_2 uploader = request.i;
                uploader.b = request.c;
                uploader.e_3 = request.g;
                com.google.b.a.d.a.a.a.a.d_2.a(uploader.a == com.google.b.a.a.c.a_2.a_3.a);
                if (uploader.c) {
                    response = uploader.a(content);
                } else {
                    response = uploader.b(content);
                }
                response.e.m_2 = request.a().a();
                if (throwOnError && !response.a()) {
                    throw request.a(response);
                }
            }
            request.d = response.e.c;
            // request.e receives response.c, the same value read below as the status code.
            request.e = response.c;
            request.f = response.d;
            Class dataClass = request.h;

            // Parse the body unless the response carries no content
            int statusCode = response.c;
            boolean hasContent;
            // No body is parsed for HEAD requests or for 1xx, 204 and 304 statuses. For example,
            // 204 takes the else branch, which calls response.c() and leaves profile null, while
            // 200 is parsed into the request's data class.
            if (!response.e.h.equals("HEAD") && statusCode / 100 != 1 && statusCode != 204 && statusCode != 304) {
                hasContent = true;
            } else {
                response.c();
                hasContent = false;
            }
            profile = (com.google.b.b.a.a.a.h) (!hasContent ? null
                    : response.e.m_2.a(response.b(), response.f(), dataClass));
        } catch (com.google.b.a.a.a.a.b.a.d_2 e) {
            e.printStackTrace();
            errorCode = 0;
        } catch (com.google.b.a.a.b.b_2 e) {
            e.printStackTrace();
            errorCode = 1;
        } catch (IOException e) {
            e.printStackTrace();
            errorCode = 2;
        }
        return profile;
    }

}
