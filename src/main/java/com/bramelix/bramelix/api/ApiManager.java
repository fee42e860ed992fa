/*
 * Builds one Retrofit RestAdapter with a Gson converter and creates API service proxies from it.
 * The constructor fixes the endpoint and the JSON setup once. Each getter then asks that same
 * adapter for a proxy of one service interface, so all services share the endpoint and the date
 * handling. Any Date field in a request or response body passes through UtcDateAdapter, wrapped by
 * Gson's nullSafe. ApplicationState.getApiManager keeps one instance and builds it on first use,
 * and ApplicationState.init drops it.
 */
package com.bramelix.bramelix.api;

import android.content.Context;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.service.ChatApiService;
import com.bramelix.bramelix.api.service.ClaimsApiService;
import com.bramelix.bramelix.api.service.CommentsApiService;
import com.bramelix.bramelix.api.service.FeedbackApiService;
import com.bramelix.bramelix.api.service.FriendsApiService;
import com.bramelix.bramelix.api.service.LikersApiService;
import com.bramelix.bramelix.api.service.MentionsApiService;
import com.bramelix.bramelix.api.service.NotificationApiService;
import com.bramelix.bramelix.api.service.NotificationSettingsApiService;
import com.bramelix.bramelix.api.service.PasswordRecoveryApiService;
import com.bramelix.bramelix.api.service.PostsApiService;
import com.bramelix.bramelix.api.service.ProfileApiService;
import com.bramelix.bramelix.api.service.ReplyApiService;
import com.bramelix.bramelix.api.service.SessionApiService;
import com.bramelix.bramelix.api.service.StudentCardPhotoApiService;
import com.bramelix.bramelix.api.service.UserApiService;
import com.bramelix.bramelix.api.service.VersionApiService;
import com.bramelix.bramelix.api.service.ViolationApiService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Holds the one RestAdapter of the app and hands out its API services. The endpoint is read when
 * the adapter is built: the system property bramelix.api.endpoint if set, else the string resource
 * api_endpoint.
 */
public class ApiManager {

    /**
     * Checked before the resource. An empty value counts as unset, so setting it to an empty
     * string falls back to api_endpoint.
     */
    private static final String ENDPOINT_PROPERTY = "bramelix.api.endpoint";

    /**
     * Dates travel as ISO-8601 UTC with second precision, e.g. 2016-05-01T12:34:56Z.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private final RestAdapter mRestAdapter;

    public ApiManager(Context context) {
        String endpoint = System.getProperty(ENDPOINT_PROPERTY);
        if (endpoint == null || endpoint.isEmpty()) {
            endpoint = context.getString(R.string.api_endpoint);
        }
        // nullSafe handles JSON null before the adapter runs: a null token reads as a null Date
        // and a null Date writes as null, so write and read below never see null.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new UtcDateAdapter().nullSafe())
                .create();
        // Retrofit's default converter is replaced so that the Gson built above, with the date
        // adapter, is the one used for bodies.
        mRestAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setConverter(new GsonConverter(gson))
                .build();
    }

    /**
     * Each call to a getter here creates a new proxy from the shared adapter; nothing is cached in
     * this class.
     */
    public ChatApiService getChatApiService() {
        return mRestAdapter.create(ChatApiService.class);
    }

    public ClaimsApiService getClaimsApiService() {
        return mRestAdapter.create(ClaimsApiService.class);
    }

    public CommentsApiService getCommentsApiService() {
        return mRestAdapter.create(CommentsApiService.class);
    }

    public FeedbackApiService getFeedbackApiService() {
        return mRestAdapter.create(FeedbackApiService.class);
    }

    public FriendsApiService getFriendsApiService() {
        return mRestAdapter.create(FriendsApiService.class);
    }

    public LikersApiService getLikersApiService() {
        return mRestAdapter.create(LikersApiService.class);
    }

    public MentionsApiService getMentionsApiService() {
        return mRestAdapter.create(MentionsApiService.class);
    }

    public NotificationApiService getNotificationApiService() {
        return mRestAdapter.create(NotificationApiService.class);
    }

    public NotificationSettingsApiService getNotificationSettingsApiService() {
        return mRestAdapter.create(NotificationSettingsApiService.class);
    }

    public PasswordRecoveryApiService getPasswordRecoveryApiService() {
        return mRestAdapter.create(PasswordRecoveryApiService.class);
    }

    public PostsApiService getPostsApiService() {
        return mRestAdapter.create(PostsApiService.class);
    }

    public ProfileApiService getProfileApiService() {
        return mRestAdapter.create(ProfileApiService.class);
    }

    public ReplyApiService getReplyApiService() {
        return mRestAdapter.create(ReplyApiService.class);
    }

    public SessionApiService getSessionApiService() {
        return mRestAdapter.create(SessionApiService.class);
    }

    public StudentCardPhotoApiService getStudentCardPhotoApiService() {
        return mRestAdapter.create(StudentCardPhotoApiService.class);
    }

    public UserApiService getUserApiService() {
        return mRestAdapter.create(UserApiService.class);
    }

    public VersionApiService getVersionApiService() {
        return mRestAdapter.create(VersionApiService.class);
    }

    public ViolationApiService getViolationApiService() {
        return mRestAdapter.create(ViolationApiService.class);
    }

    /**
     * Reads and writes dates in DATE_FORMAT, always in UTC. Calls come from several task threads,
     * so the shared format is used under a lock.
     */
    private static class UtcDateAdapter extends TypeAdapter<Date> {

        /**
         * SimpleDateFormat keeps parse and format state inside itself and is not safe across
         * threads, hence the lock in both directions.
         */
        private final DateFormat mDateFormat;

        UtcDateAdapter() {
            // Locale.US keeps the digits and field text the same on every device. The 'Z' is a
            // literal, not a zone field, so no offset is read from the text: 2016-05-01T12:34:56Z
            // gives the instant 12:34:56 UTC, which shows as 14:34:56 on a device at UTC+2.
            mDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            // Without this, the literal Z would be ignored and the text read in the device's zone,
            // moving each instant by that zone's offset.
            mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            String text;
            synchronized (mDateFormat) {
                text = mDateFormat.format(value);
            }
            out.value(text);
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            // nextString also accepts a number token and returns its text, so a numeric timestamp
            // reaches parse as digits and fails there.
            String text = in.nextString();
            try {
                // Leniency stays at its default, so a month of 13 rolls into the next year rather
                // than failing. Fractional seconds such as 12:34:56.789Z fail, because a dot
                // stands where the literal Z is expected.
                synchronized (mDateFormat) {
                    return mDateFormat.parse(text);
                }
            } catch (ParseException e) {
                // The unchecked exception leaves through Gson with the bad text in its message and
                // the ParseException as its cause.
                throw new JsonParseException("Unparseable date: " + text, e);
            }
        }
    }
}
