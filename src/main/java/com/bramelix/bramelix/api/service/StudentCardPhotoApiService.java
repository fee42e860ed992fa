/*
 * Uploads a photo of a student card as a multipart request with the session token and a flag
 * saying whether the camera took it, and returns the server's parsed StudCardPhoto record.
 */
package com.bramelix.bramelix.api.service;

import com.bramelix.bramelix.api.model.StudCardPhoto;

import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface StudentCardPhotoApiService {

    @Multipart
    @POST("/stud_card_photo")
    StudCardPhoto sendStudenCardPhoto(@Header("Authorization") String token,
                                      @Part("stud_card[avatar]") TypedFile studentCardPhoto,
                                      @Part("stud_card[is_taken_from_camera]") boolean isPhotoTakenFromCamera);

}
