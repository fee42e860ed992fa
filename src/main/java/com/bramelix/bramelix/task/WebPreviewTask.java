/*
 * Builds a link preview for a URL. It first opens a plain HTTP connection to read the Content-Type
 * header. An image response becomes a preview holding just that image; anything else is handed to
 * the posts manager to build the preview. One preview is emitted and then completion, with network
 * and I/O failures sent to onError and the connection disconnected in every case.
 */
package com.bramelix.bramelix.task;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.PostsNetworkManager;
import com.bramelix.bramelix.api.model.webpreview.WebPreview;
import com.bramelix.bramelix.api.model.webpreview.WebPreviewImage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import rx.Subscriber;

public class WebPreviewTask extends Task<WebPreview> {

    private PostsNetworkManager mPostNetworkManager;
    private String mUrl;
    /**
     * Kept as a field so the finally block can reach it; it is overwritten on each run.
     */
    private HttpURLConnection mUrlConnection;

    public WebPreviewTask() {
        mPostNetworkManager = new PostsNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));
    }

    public WebPreviewTask withUrl(String url) {
        mUrl = url;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    protected void doTask(Subscriber<? super WebPreview> subscriber) {
        try {
            com.bramelix.bramelix.api.model.webpreview.WebPreview webPreview = new WebPreview();

            mUrlConnection = (HttpURLConnection) new URL(mUrl).openConnection();
            // Reading a header makes the connection connect and fetch the response headers; a
            // missing header yields null and falls through to the server-built preview.
            String contentType = mUrlConnection.getHeaderField("Content-Type");

            if (contentType != null && contentType.startsWith("image/")) {
                WebPreviewImage image = new WebPreviewImage();
                // Everything after the prefix is kept, so "image/png" becomes "png".
                String imageType = contentType.substring("image/".length(), contentType.length());
                image.setType(imageType);
                image.setUrl(mUrl);
                webPreview.getImages().add(image);
                subscriber.onNext(webPreview);
                subscriber.onCompleted();
            } else {
                // Any other content type, or none at all, is resolved by the posts network manager
                // from the same URL.
                com.bramelix.bramelix.api.model.webpreview.WebPreview webPreview1 = mPostNetworkManager.createWebPreview(mUrl);
                subscriber.onNext(webPreview1);
                subscriber.onCompleted();
            }
        } catch (NetworkError networkError) {
            networkError.printStackTrace();
            subscriber.onError(networkError);
        } catch (IOException e) {
            e.printStackTrace();
            subscriber.onError(e);
        } finally {
            // Runs on success and on both failure paths, so the connection is released whichever
            // way doTask ends.
            if (mUrlConnection != null) {
                mUrlConnection.disconnect();
            }
        }
    }
}
