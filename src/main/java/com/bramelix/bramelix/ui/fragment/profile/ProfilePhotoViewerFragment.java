/*
 * Shows a user's photos full screen in a swipeable pager and lets the current user delete the
 * photo being shown. The arguments supply "userId" and "start_photo_number". onCreateView builds
 * an empty pager, and each onStart fetches the user. The fetch's onCompleted calls fillViews,
 * which adds one inflated page per photo, jumps to the start page and loads it. updatePage runs on
 * each selection: it sets the "n of total" title and has Glide fill that page's PhotoView. mUser's
 * photo list and the adapter's pages are kept index-aligned, so a removal deletes from both before
 * picking a neighbouring page.
 */
package com.bramelix.bramelix.ui.fragment.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.Photo;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.helper.UserHelper;
import com.bramelix.bramelix.task.profile.RemovePhotoTask;
import com.bramelix.bramelix.task.user.GetUserTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.adapter.PhotosViewPagerAdapter;
import com.bramelix.bramelix.ui.fragment.ToolbarFragment;
import com.bramelix.bramelix.ui.widget.HackyViewPager;

import java.util.Iterator;

import rx.Subscriber;

import uk.co.senab.photoview.PhotoView;

public class ProfilePhotoViewerFragment extends ToolbarFragment {
    private HackyViewPager mViewPager;
    private PhotosViewPagerAdapter mAdapter;

    private GetUserTask mGetUserTask;
    private RemovePhotoTask mRemovePhotoTask;

    /**
     * Null until the fetch's onNext stores it. While no pages exist, updatePage's adapter-count
     * check returns before touching it.
     */
    private User mUser;
    /**
     * Zero-based page index. Bundle.getInt yields 0 when the argument is absent, so the first
     * photo is the default.
     */
    private int mStartPhoto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGetUserTask = new GetUserTask();
        mRemovePhotoTask = new RemovePhotoTask();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_photo_viewer, container, false);
        mViewPager = (HackyViewPager) view.findViewById(R.id.viewpager);
        mAdapter = new PhotosViewPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        mStartPhoto = getArguments().getInt("start_photo_number");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so the user is refetched each time the fragment becomes visible.
        // initPages only adds pages beyond the current count, so a repeat fetch does not duplicate
        // pages.
        getUser(getArguments().getInt("userId"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mToolbar.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    private void getUser(int id) {
        mGetUserTask
                .forId(id)
                .execute(new Subscriber<User>() {
                    // Only onCompleted builds the pages, after onNext has stored the user; on
                    // error nothing is shown and the pager stays empty.
                    @Override
                    public void onCompleted() {
                        fillViews();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(User user) {
                        mUser = user;
                    }
                });
    }

    private void fillViews() {
        // Only the current user gets the remove menu. The toolbar menu is cleared first so
        // repeated fillViews calls do not stack duplicate items.
        if (UserHelper.isCurrentUser(mUser)) {
            mToolbar.getMenu().clear();
            mToolbar.inflateMenu(R.menu.menu_photo_viewer);
            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_remove: {
                            removePhoto();
                            break;
                        }
                    }
                    return false;
                }
            });
        }
        initPages();
        // setCurrentItem may not fire onPageSelected when the page is already current, for example
        // a start index of 0, so updatePage is called directly.
        mViewPager.setCurrentItem(mStartPhoto);
        updatePage(mStartPhoto);
    }

    private void initPages() {
        // Adds only the missing pages. For example, 2 existing pages and 5 photos add 3 pages. If
        // there are fewer photos than pages, nothing is removed.
        for (int i = mAdapter.getCount(); i < mUser.getPhotos().size(); i++) {
            initNewPage(false);
        }
    }

    private void initNewPage(boolean needScrollTo) {
        // Each page is a fresh inflation of the full-screen photo layout with no parent. The
        // adapter attaches it when the pager asks.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_full_screen_photo, null);
        addView(v, needScrollTo);
    }

    private void addView(View newPage, boolean needScrollTo) {
        mAdapter.addView(newPage);
        mAdapter.notifyDataSetChanged();
    }

    public void removePhoto() {
        showProgressDialog();
        // The index and photo id are captured as finals, so the callback acts on the photo chosen
        // at tap time even if the pager moves meanwhile.
        final int currentItem = mViewPager.getCurrentItem();
        final int id = mUser.getPhotos().get(currentItem).getId();
        mRemovePhotoTask.forId(id)
                .execute(new BaseActivity.DefaultSubscriber((BaseActivity) getActivity()) {
                    @Override
                    public void onCompleted() {
                        // Removes the first photo with the deleted id from mUser, then removes the
                        // page at the same index, keeping list and pages aligned.
                        for (Iterator<Photo> iterator = mUser.getPhotos().iterator(); iterator.hasNext(); ) {
                            Photo model = iterator.next();
                            if (model.getId() == id) {
                                iterator.remove();
                                break;
                            }
                        }

                        removeView(currentItem);
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base subscriber's error handling runs before the dialog is
                        // dismissed; the list and the pages stay unchanged.
                        super.onError(e);
                        hideProgressDialog();
                    }

                    @Override
                    public void onNext(Object result) {

                    }
                });
    }

    private void removeView(int position) {
        // If the index the adapter returns equals the new page count, it points past the end and
        // steps back one. For example, a returned 2 with 2 pages left becomes 1. Removing the only
        // photo leaves a negative index, which closes the viewer.
        int pageIndex = mAdapter.removeView(mViewPager, position);
        if (pageIndex == mAdapter.getCount()) {
            pageIndex--;
        }
        if (pageIndex < 0) {
            getActivity().onBackPressed();
        } else {
            mAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(pageIndex);
            updatePage(pageIndex);
        }
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updatePage(position);
        }

    };

    private void updatePage(int position) {
        // Guards against out-of-range positions and against a page count that runs ahead of the
        // photo list.
        if (position < 0 || position >= mAdapter.getCount() || position >= mUser.getPhotos().size()) {
            return;
        }
        setTextToHeader(position);
        View v = mAdapter.getView(position);
        final Photo model = mUser.getPhotos().get(position);
        PhotoView photoView = (PhotoView) v.findViewById(R.id.multitouch_imageview);
        final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

        Glide.with(this)
                .load(model.getAvatar().getOriginal())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // The spinner is hidden on failure as well, so a broken image does not
                        // leave it spinning.
                        progressBar.setVisibility(View.INVISIBLE);
                        // Returning false lets Glide carry on with its default handling, which
                        // puts the result into the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.INVISIBLE);
                        return false;
                    }
                })
                .into(photoView);
    }

    private void setTextToHeader(int position) {
        // Converts the zero-based position for display. For example, position 0 of 4 photos gives
        // "1", the "of" string, then "4".
        setTitle((position + 1) + " " + getResources().getString(R.string.of) + " " + mUser.getPhotos().size());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGetUserTask.unsubscribe();
        mRemovePhotoTask.unsubscribe();
    }

}
