/*
 * Declares the Retrofit endpoints for the account and the signed-in profile: sign-up and email
 * confirmation, reading and editing the profile, managing gallery photos and changing the email.
 * Each method is a blocking call whose return value is the parsed response body, and the Void ones
 * only report success or failure. Calls made after sign-in pass the session token unchanged as the
 * Authorization header.
 */
package com.bramelix.bramelix.api.service;

import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.Photo;
import com.bramelix.bramelix.api.model.User;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

public interface ProfileApiService {

    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("/confirmation")
    Void confirmProfile(@Field("confirmation[email]") String email, @Field("confirmation[code]") String code);

    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("/resend_confirmation")
    Void resendConfirmationCode(@Field("confirmation[email]") String email);

    /**
     * Sends the six sign-up values as one form with no token, so this can run before any session
     * exists; birthday and gender go out exactly as given.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("/profile")
    Void createProfile(@Field("profile[email]") String email,
                       @Field("profile[password]") String password,
                       @Field("profile[password_confirmation]") String password_confirmation,
                       @Field("profile[birthday]") String birthday,
                       @Field("profile[gender]") String gender,
                       @Field("profile[nickname]") String nickname);


    @GET("/profile")
    User getProfile(@Header("Authorization") String token);

    /**
     * Form variant of the profile edit with no image, and the only overload that sends a nickname.
     * Retrofit leaves out any field passed as null, so a caller can send just the values it means
     * to change.
     */
    @PUT("/profile")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    User updateProfile(@Header("Authorization") String token,
                       @Field("profile[first_name]") String firstName,
                       @Field("profile[last_name]") String lastName,
                       @Field("profile[description]") String description,
                       @Field("profile[old_password]") String oldPassword,
                       @Field("profile[password]") String password,
                       @Field("profile[password_confirmation]") String passwordConfirmation,
                       @Field("profile[nickname]") String nickname,
                       @Field("profile[gender]") String gender);

    /**
     * Multipart variant that changes the avatar with the text fields alongside it; it carries the
     * camera flag but no nickname part. All three PUT /profile overloads share one path and differ
     * only in their body.
     */
    @Multipart
    @PUT("/profile")
    User updateProfile(@Header("Authorization") String token,
                       @Part("profile[avatar]") TypedFile avatar,
                       @Part("profile[first_name]") String firstName,
                       @Part("profile[last_name]") String lastName,
                       @Part("profile[description]") String description,
                       @Part("profile[old_password]") String oldPassword,
                       @Part("profile[password]") String password,
                       @Part("profile[password_confirmation]") String passwordConfirmation,
                       @Part("profile[gender]") String gender,
                       @Part("profile[is_taken_from_camera]") boolean isPhotoTakenFromCamera);

    /**
     * Sends the PUT with the token alone and no body fields.
     */
    @PUT("/profile")
    Void updateProfile(@Header("Authorization") String token);

    @GET("/photos")
    ModelList<Photo> getPhotos(@Header("Authorization") String token);

    @Multipart
    @POST("/photos")
    Void uploadPhotoToGallery(@Header("Authorization") String token, @Part("photo[avatar]") TypedFile photo, @Part("photo[is_taken_from_camera]") boolean isPhotoTakenFromCamera);

    /**
     * The photo id goes into the URL path, so 42 gives DELETE /photos/42.
     */
    @DELETE("/photos/{photo_id}")
    Void removePhoto(@Header("Authorization") String token, @Path("photo_id") int photoId);

    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("/change_email")
    Void changeEmail(@Header("Authorization") String token, @Field("email[old_email]") String oldEmail, @Field("email[new_email]") String newEmail);

}
