package com.wellanex.onthego.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.ScrollsToTopFragment;
import com.wellanex.onthego.message.MessageActivity;
import com.wellanex.onthego.objects.Build;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.share.SharePostContainer;
import com.wellanex.onthego.share.create.ShareAddDetailActivity;
import com.wellanex.onthego.share.views.guide.UpdateInformationGuideHolder;
import com.wellanex.onthego.share.views.guide.UsefulExpressionGuideHolder;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.Utils;

public class ShareListFragment extends ScrollsToTopFragment implements Share.ShareUploadingListener, SharePostContainer.SharePostDelegate, UsefulExpressionGuideHolder.OnLevelSelectClickListener, UpdateInformationGuideHolder.OnUpdateInformationClickListener{

    private ShareListAdapter mAdapter;

    private Share share;
    private Build build;

    private static boolean reload = false;
    private ProgressDialog mProgressDialog;

    private View mFadeBg;
    private Animation mSlideUpAni;
    private Animation mSlideDownAni;

    private boolean mIsOverflowMenuUp = false;

    private LinearLayout mOverflowUserAddMenu;
    private LinearLayout mOverflowUserRemoveMenu;
    private LinearLayout mOverflowAddNotebookMenu;
    private LinearLayout mOverflowAddNotebookUnfollowMenu;
    private LinearLayout mOverflowRemoveNotebookMenu;
    private LinearLayout mOverflowRemoveNotebookUnfollowMenu;
    private LinearLayout mBuildToNotebookMenu;
    private LinearLayout mBuildRemoveNotebookMenu;


    private void slideMenuUp(final LinearLayout l)
    {
        mIsOverflowMenuUp = true;
        l.startAnimation(mSlideUpAni);
        l.setVisibility(View.VISIBLE);
        mFadeBg.setVisibility(View.VISIBLE);

        // Wire the buttons of the menu being shown
        if (l.equals(mOverflowUserAddMenu)) {
            l.findViewById(R.id.at_user_add_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    addNotebook(share);
                }
            });
            l.findViewById(R.id.at_ua_edit_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    Intent i = new Intent(getActivity(), ShareAddDetailActivity.class);
                    i.putExtra("type", Constants.ShareAddType.EDIT);
                    i.putExtra("share", share);
                    i.putExtra("PostType", share.getPostType());
                    startActivity(i);
                }
            });

            l.findViewById(R.id.at_ua_delete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    final View messageView = Utils.createInfoDialog(getActivity(), getResources().getString(R.string.sure));

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setView(messageView);
                    final AlertDialog dialog = alertDialog.create();
                    dialog.show();

                    messageView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                    Button ok = (Button) messageView.findViewById(R.id.dai_ok_button);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            mProgressDialog = ProgressDialog.show(getActivity(), "", "Deleting");
                            AsyncHttpClient request = new AsyncHttpClient();
                            RequestParams params = Macros.createParams(getActivity());
                            params.put("share_post_id", String.valueOf(share.getShareId()));
                            params.put("post_type", String.valueOf(share.getPostType()));
                            reload = true;
                            request.get("http://api-host.example:5000/delete_share_post", params, new ShareResponseHandler());
                        }
                    });

                    Button cancel = (Button) messageView.findViewById(R.id.dai_cancel_button);
                    cancel.setVisibility(View.VISIBLE);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
            l.findViewById(R.id.at_ua_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                }
            });
        } else if (l.equals(mOverflowUserRemoveMenu)) {
            l.findViewById(R.id.at_user_remove_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    removeNotebook(share);
                }
            });
            l.findViewById(R.id.at_ur_edit_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    Intent i = new Intent(getActivity(), ShareAddDetailActivity.class);
                    i.putExtra("type", Constants.ShareAddType.EDIT);
                    i.putExtra("share", share);
                    startActivity(i);
                }
            });
            l.findViewById(R.id.at_ur_delete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    final View messageView = Utils.createInfoDialog(getActivity(), getResources().getString(R.string.sure));

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setView(messageView);
                    final AlertDialog dialog = alertDialog.create();
                    dialog.show();

                    messageView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                    Button ok = (Button) messageView.findViewById(R.id.dai_ok_button);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            mProgressDialog = ProgressDialog.show(getActivity(), "", "Deleting");
                            AsyncHttpClient request = new AsyncHttpClient();
                            RequestParams params = Macros.createParams(getActivity());
                            params.put("share_post_id", String.valueOf(share.getShareId()));
                            params.put("post_type", String.valueOf(share.getPostType()));
                            reload = true;
                            request.get("http://api-host.example:5000/delete_share_post", params, new ShareResponseHandler());
                        }
                    });

                    Button cancel = (Button) messageView.findViewById(R.id.dai_cancel_button);
                    cancel.setVisibility(View.VISIBLE);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
            l.findViewById(R.id.at_ur_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                }
            });
        } else if (l.equals(mOverflowAddNotebookMenu)) {
            l.findViewById(R.id.at_add_send_message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    Intent i = new Intent(getActivity(), MessageActivity.class);
                    i.putExtra("user_id", share.getUserId());
                    i.putExtra("name", share.getUsername());
                    startActivity(i);
                }
            });

            l.findViewById(R.id.at_add_follow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    AsyncHttpClient request = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("follower_id", String.valueOf(share.getUserId()));
                    request.get("http://api-host.example:5000/follow_user", params, new ShareResponseHandler(mAdapter.getIndex(share)));
                }
            });

            l.findViewById(R.id.at_add_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    addNotebook(share);
                }
            });

            l.findViewById(R.id.at_an_report_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    reportShare(share);
                }
            });
            l.findViewById(R.id.at_an_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                }
            });
        } else if (l.equals(mOverflowRemoveNotebookMenu)) {
            l.findViewById(R.id.at_remove_send_message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    Intent i = new Intent(getActivity(), MessageActivity.class);
                    i.putExtra("user_id", share.getUserId());
                    i.putExtra("name", share.getUsername());
                    startActivity(i);
                }
            });

            l.findViewById(R.id.at_remove_follow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    AsyncHttpClient request = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("follower_id", String.valueOf(share.getUserId()));
                    request.get("http://api-host.example:5000/follow_user", params, new ShareResponseHandler(mAdapter.getIndex(share)));
                }
            });

            l.findViewById(R.id.at_remove_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    removeNotebook(share);
                }
            });

            l.findViewById(R.id.at_rn_report_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    reportShare(share);
                }
            });
            l.findViewById(R.id.at_rn_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                }
            });
        } else if (l.equals(mBuildToNotebookMenu)) {
            l.findViewById(R.id.at_to_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("build_id", String.valueOf(build.getBuildId()));
                    client.get("http://api-host.example:5000/set_build_to_notebook", params, new BuildResponseHandler(build));
                }
            });
            l.findViewById(R.id.at_to_notebook_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                }
            });
        } else if (l.equals(mBuildRemoveNotebookMenu)) {
            l.findViewById(R.id.at_remove_from_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("build_id", String.valueOf(build.getBuildId()));
                    client.get("http://api-host.example:5000/unset_build_to_notebook", params, new BuildResponseHandler(build));
                }
            });
            l.findViewById(R.id.at_remove_notebook_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                }
            });
        } else if (l.equals(mOverflowAddNotebookUnfollowMenu)) {
            l.findViewById(R.id.at_add_unfollow_send_message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    Intent i = new Intent(getActivity(), MessageActivity.class);
                    i.putExtra("user_id", share.getUserId());
                    i.putExtra("name", share.getUsername());
                    startActivity(i);
                }
            });

            l.findViewById(R.id.at_add_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    AsyncHttpClient request = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("follower_id", String.valueOf(share.getUserId()));
                    request.get("http://api-host.example:5000/unfollow_user", params, new ShareResponseHandler(mAdapter.getIndex(share)));
                }
            });

            l.findViewById(R.id.at_add_notebook_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    addNotebook(share);
                }
            });

            l.findViewById(R.id.at_an_report_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    reportShare(share);
                }
            });
            l.findViewById(R.id.at_an_cancel_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                }
            });
        } else if (l.equals(mOverflowRemoveNotebookUnfollowMenu)) {
            l.findViewById(R.id.at_remove_unfollow_send_message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    Intent i = new Intent(getActivity(), MessageActivity.class);
                    i.putExtra("user_id", share.getUserId());
                    i.putExtra("name", share.getUsername());
                    startActivity(i);
                }
            });

            l.findViewById(R.id.at_remove_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    AsyncHttpClient request = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("follower_id", String.valueOf(share.getUserId()));
                    request.get("http://api-host.example:5000/unfollow_user", params, new ShareResponseHandler(mAdapter.getIndex(share)));
                }
            });

            l.findViewById(R.id.at_remove_notebook_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    removeNotebook(share);
                }
            });

            l.findViewById(R.id.at_rn_report_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                    reportShare(share);
                }
            });
            l.findViewById(R.id.at_rn_cancel_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(l);
                }
            });
        }
    }

    private void slideMenuDown(LinearLayout l)
    {
        mIsOverflowMenuUp = false;
        l.startAnimation(mSlideDownAni);
        mFadeBg.setVisibility(View.GONE);
    }

    public void slideAllMenuDown()
    {
        if (mOverflowUserAddMenu.getVisibility() == View.VISIBLE)
        {
            slideMenuDown(mOverflowUserAddMenu);
        }
        else if (mOverflowUserRemoveMenu.getVisibility() == View.VISIBLE )
        {
            slideMenuDown(mOverflowUserRemoveMenu);
        }
        else if(mOverflowAddNotebookMenu.getVisibility() == View.VISIBLE )
        {
            slideMenuDown(mOverflowAddNotebookMenu);
        }
        else if(mOverflowRemoveNotebookMenu.getVisibility() == View.VISIBLE )
        {
            slideMenuDown(mOverflowRemoveNotebookMenu);
        }
        else if(mBuildToNotebookMenu.getVisibility() == View.VISIBLE )
        {
            slideMenuDown(mBuildToNotebookMenu);
        }
        else if(mBuildRemoveNotebookMenu.getVisibility() == View.VISIBLE )
        {
            slideMenuDown(mBuildRemoveNotebookMenu);
        }
        else if(mOverflowAddNotebookUnfollowMenu.getVisibility() == View.VISIBLE )
        {
            slideMenuDown(mOverflowAddNotebookUnfollowMenu);
        }
        else if(mOverflowRemoveNotebookUnfollowMenu.getVisibility() == View.VISIBLE )
        {
            slideMenuDown(mOverflowRemoveNotebookUnfollowMenu);
        }
    }
    public boolean isIsOverflowMenuUp(){
        return mIsOverflowMenuUp;
    }
}
