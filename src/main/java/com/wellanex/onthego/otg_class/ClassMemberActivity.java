/*
 * Shows one class's people in a sectioned list and lets the class owner act on them. onResume
 * reloads the members, and also the applicants when the viewer's status is Owner, and each load
 * callback swaps in the new list and refreshes the adapter. MemberAdapter reads the two shared
 * lists to lay out an optional applicant section above the member section, binding rows to
 * ApplicantHolder or MemberHolder. Approving or rejecting an applicant, or dismissing a member,
 * changes those lists in place after the server call succeeds. Approve and reject also set an OK
 * result that carries the class.
 */
package com.wellanex.onthego.otg_class;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.message.MessageActivity;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.HeaderHolder;
import com.wellanex.onthego.utils.ui.SectionedRecyclerViewAdapter;
import com.wellanex.onthego.utils.ui.VerticalSpaceItemDecoration;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Every load and every action below goes through the OTGClass read from the starting intent.
 */
public class ClassMemberActivity extends BaseActivity {
    @Bind(R.id.acm_main_list)
    RecyclerView mainList;

    private OTGClass otgClass;
    /**
     * Both lists are replaced whole by the load callbacks, and the adapter calls size() on them
     * during each layout pass.
     */
    private ArrayList<User> applicants;
    private ArrayList<User> members;

    private MemberAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_member);
        setTitle("");

        ButterKnife.bind(this);

        // The starting intent must carry an OTGClass under "class", because loadMembers
        // dereferences it on the first onResume.
        otgClass = (OTGClass) getIntent().getSerializableExtra("class");

        // The lists are created before the adapter so that its first count calls see empty lists,
        // which gives one section holding only the members header.
        applicants = new ArrayList<>();
        members = new ArrayList<>();

        mAdapter = new MemberAdapter();
        mainList.setAdapter(mAdapter);
        mainList.setLayoutManager(new LinearLayoutManager(this));
        mainList.addItemDecoration(new VerticalSpaceItemDecoration(Utils.dpToPx2(this, 1)));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading here rather than in onCreate refreshes the list each time the screen comes back
        // to the front, for example after returning from ReportActivity or MeActivity.
        loadMembers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item returns to an existing TabActivity: CLEAR_TOP finishes the activities
        // above it, and SINGLE_TOP hands the intent to that instance instead of creating a new
        // one.
        if (item.getItemId() == R.id.msd_home) {
            Intent intent = new Intent(ClassMemberActivity.this, TabActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the requests without waiting on either. Each callback touches only its own list and
     * then refreshes the whole adapter, and a null result with no error leaves the previous list
     * in place.
     */
    private void loadMembers() {
        otgClass.loadMembers(this, new User.UsersLoaded() {
            @Override
            public void onLoaded(ArrayList<User> users, boolean hasError) {
                if (hasError) {
                    showNetworkError();
                } else {
                    hideNetworkError();

                    if (users != null) {
                        members = users;
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Applicants are requested only when the viewer's status is Owner, so any other viewer
        // keeps an empty applicant list and never sees the applicant section.
        if (otgClass.getStatus() == OTGClass.ClassOwningStatus.Owner) {
            otgClass.loadApplicants(this, new User.UsersLoaded() {
                @Override
                public void onLoaded(ArrayList<User> users, boolean hasError) {
                    if (hasError) {
                        showNetworkError();
                    } else {
                        hideNetworkError();

                        if (users != null) {
                            applicants = users;
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Base row holder for one person. setUser must run before any click, because the row click and
     * the subclass actions read the stored user.
     */
    public abstract class UserHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.ccu_profile_imageview)
        ImageView profileIv;

        @Bind(R.id.ccu_name_textview)
        TextView nameTv;

        protected User user;

        public UserHolder(View itemView) {
            super(itemView);

            // ButterKnife picks the binder from this holder's runtime class, so for an
            // ApplicantHolder this call also attaches the approve and reject clicks, even though
            // ApplicantHolder never binds itself.
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on an applicant row opens MeActivity with the user's id, while a
                    // click on a member row opens ReportActivity with both the user and the class.
                    if (UserHolder.this instanceof ApplicantHolder) {
                        Intent intent = new Intent(ClassMemberActivity.this, MeActivity.class);
                        intent.putExtra("user_id", user.getId());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ClassMemberActivity.this, ReportActivity.class);
                        intent.putExtra("user", user);
                        intent.putExtra("class", otgClass);
                        startActivity(intent);
                    }
                }
            });
        }

        public void setUser(User user) {
            this.user = user;

            // An empty profile image string falls back to the placeholder resource; any other
            // value is handed to Picasso as the image to load.
            if (user.getProfileImage().equals("")) {
                Picasso.with(ClassMemberActivity.this).load(R.mipmap.ic_placeholder).into(profileIv);
            } else {
                Picasso.with(ClassMemberActivity.this).load(user.getProfileImage()).into(profileIv);
            }

            nameTv.setText(user.getName());
        }
    }

    /**
     * Member row that adds dismiss and message buttons, whose visibility depends on who is
     * viewing.
     */
    public class MemberHolder extends UserHolder {
        @Bind(R.id.ccm_dismiss_imageview)
        ImageView dismissIv;

        @Bind(R.id.ccm_message_imageview)
        ImageView messageIv;

        public MemberHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        @Override
        public void setUser(User user) {
            super.setUser(user);

            UserPref userPref = new UserPref(ClassMemberActivity.this);
            // Dismiss shows only when the viewer owns the class and the row is someone else. For
            // example, viewer 7 who owns the class sees it on user 9's row but not on their own
            // row 7, and a viewer who does not own the class sees it on no row.
            if (userPref.getUserId() != user.getId() && userPref.getUserId() == otgClass.getOwnerId()) {
                dismissIv.setVisibility(View.VISIBLE);
            } else {
                dismissIv.setVisibility(View.GONE);
            }

            // The viewer's own row has no message button, and every other row has one.
            if (userPref.getUserId() == user.getId()) {
                messageIv.setVisibility(View.GONE);
            } else {
                messageIv.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Confirms in two steps. The first dialog asks "Are you sure?", and its OK opens a second
         * dialog asking whether to block as well. Both Block and No dismiss the member and differ
         * only in the boolean passed to otgClass.dismiss.
         */
        @OnClick(R.id.ccm_dismiss_imageview)
        void onDismissClick() {
            View dialogView = Utils.createInfoDialog(ClassMemberActivity.this, "Are you sure?");
            final AlertDialog.Builder builder = new AlertDialog.Builder(ClassMemberActivity.this);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            dialog.show();

            dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
            Button okButton = (Button) dialogView.findViewById(R.id.dai_ok_button);
            // The nested listeners reach the activity and this holder through these weak
            // references rather than holding them directly.
            final WeakReference<ClassMemberActivity> activityRef = new WeakReference<ClassMemberActivity>(ClassMemberActivity.this);
            final WeakReference<MemberHolder> holderRef = new WeakReference<MemberHolder>(this);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // This inner dialog shadows the outer one, so the dismiss calls below close
                    // only the second dialog.
                    View dialogView = Utils.createInfoDialog((Context) activityRef.get(), "Do you want to block the user from this class?");
                    AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    // Shared by Block and No. On success the member is removed from the activity's
                    // list and the whole adapter refreshes; a reported failure without a network
                    // error changes nothing.
                    final OTGClass.ClassProccessListener completion = new OTGClass.ClassProccessListener() {
                        @Override
                        public void onDone(boolean success, boolean hasError) {
                            if (hasError) {
                                showNetworkError();
                            } else {
                                hideNetworkError();

                                if (success) {
                                    activityRef.get().members.remove(user);
                                    activityRef.get().mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    };

                    dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                    Button button = (Button) dialogView.findViewById(R.id.dai_ok_button);
                    // The Block label is shown in red, setting it apart from No.
                    button.setText("Block");
                    button.setTextColor(Color.parseColor("#FFFF0000"));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            activityRef.get().otgClass.dismiss(holderRef.get().user, activityRef.get(), true, completion);
                        }
                    });

                    // The second dialog's cancel button is relabelled No and still dismisses the
                    // member, only without blocking.
                    button = (Button) dialogView.findViewById(R.id.dai_cancel_button);
                    button.setVisibility(View.VISIBLE);
                    button.setText("No");
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            activityRef.get().otgClass.dismiss(holderRef.get().user, activityRef.get(), false, completion);
                        }
                    });
                }
            });

            // Cancel on the first dialog only closes it and sends no request.
            Button cancelButton = (Button) dialogView.findViewById(R.id.dai_cancel_button);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        /**
         * Opens MessageActivity addressed to this row's user, passing both the id and the display
         * name.
         */
        @OnClick(R.id.ccm_message_imageview)
        void onMessageClick() {
            Intent intent = new Intent(ClassMemberActivity.this, MessageActivity.class);
            intent.putExtra("user_id", user.getId());
            intent.putExtra("name", user.getName());
            startActivity(intent);
        }
    }

    /**
     * Applicant row whose approve and reject clicks are attached by the binding started in
     * UserHolder's constructor.
     */
    public class ApplicantHolder extends UserHolder {
        public ApplicantHolder(View itemView) {
            super(itemView);
        }

        /**
         * Approval asks for no confirmation. On success the user moves from applicants to members,
         * and the starting activity receives RESULT_OK with the class once this one finishes.
         * Approving the last applicant drops numberOfSections back to 1, so the applicant section
         * disappears on the refresh.
         */
        @OnClick(R.id.cca_approve_imageview)
        void onApproveClick() {
            otgClass.approveApplicant(user, ClassMemberActivity.this, new OTGClass.ClassProccessListener() {
                @Override
                public void onDone(boolean success, boolean hasError) {
                    if (hasError) {
                        showNetworkError();
                    } else {
                        hideNetworkError();

                        if (success) {
                            Intent intent = new Intent();
                            intent.putExtra("class", otgClass);
                            setResult(Activity.RESULT_OK, intent);
                            applicants.remove(user);
                            members.add(user);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        /**
         * Rejection asks for confirmation first and only OK sends the request. On success the user
         * is removed from the applicants and the same OK result as approval is set.
         */
        @OnClick(R.id.cca_reject_imageview)
        void onRejectClick() {
            View dialogView = Utils.createInfoDialog(ClassMemberActivity.this, getResources().getString(R.string.sure));
            final AlertDialog.Builder builder = new AlertDialog.Builder(ClassMemberActivity.this);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            dialog.show();

            dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
            Button okButton = (Button) dialogView.findViewById(R.id.dai_ok_button);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    otgClass.rejectApplicant(user, ClassMemberActivity.this, new OTGClass.ClassProccessListener() {
                        @Override
                        public void onDone(boolean success, boolean hasError) {
                            if (hasError) {
                                showNetworkError();
                            } else {
                                hideNetworkError();

                                if (success) {
                                    Intent intent = new Intent();
                                    intent.putExtra("class", otgClass);
                                    setResult(Activity.RESULT_OK, intent);
                                    applicants.remove(user);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            });

            Button cancelButton = (Button) dialogView.findViewById(R.id.dai_cancel_button);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Lays out up to two sections from the shared lists: section 0 holds applicants when there are
     * any, and the last section always holds members. Each section starts with a header row. View
     * type 0 is the header, 1 an applicant row and 2 a member row, matching the layouts and
     * holders registered in the constructor.
     */
    class MemberAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder, ClassMemberActivity> {
        public MemberAdapter() {
            super(ClassMemberActivity.this);

            registerViewForViewType(0, R.layout.container_list_header, HeaderHolder.class);
            registerViewForViewType(1, R.layout.container_class_applicant, ApplicantHolder.class);
            registerViewForViewType(2, R.layout.container_class_member, MemberHolder.class);
        }

        @Override
        public int numberOfSections() {
            // For example, 2 applicants give 2 sections, while 0 applicants give 1 section, the
            // members.
            return 1 + (applicants.size() > 0 ? 1 : 0);
        }

        @Override
        public int numberOfRows(int section) {
            // Each section counts one header plus its people: with 2 applicants and 5 members,
            // section 0 has 3 rows and section 1 has 6.
            if (section == 0 && applicants.size() != 0) {
                return applicants.size() + 1;
            } else {
                return members.size() + 1;
            }
        }

        @Override
        public int getItemViewType(int section, int row) {
            // Row 0 of every section is a header. The other rows of section 0 are applicants only
            // while that list is non-empty; otherwise they are members.
            if (row == 0) {
                return 0;
            } else if (section == 0 && applicants.size() != 0) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int row) {
            if (row == 0) {
                String header;
                if (section == 0 && applicants.size() != 0) {
                    header = "RESPOND TO JOIN REQUEST";
                } else {
                    // The member header carries the count, for example "MEMBERS 5" for five
                    // members.
                    header = String.format("MEMBERS %d", members.size());
                }

                ((HeaderHolder) holder).titleTv.setText(header);
            } else {
                ArrayList<User> users;
                if (applicants.size() > 0 && section == 0) {
                    users = applicants;
                } else {
                    users = members;
                }
                // Row 1 is the first person because row 0 is the header; with applicants present,
                // row 2 of section 0 binds applicants.get(1).
                User user = users.get(row - 1);

                ((UserHolder)holder).setUser(user);
            }
        }
    }
}
