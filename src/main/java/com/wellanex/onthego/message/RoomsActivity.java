/*
 * Shows the user's chat rooms in a paged list and lets them open or archive a room. Every resume
 * rebuilds the list through loadRooms, which first fetches class rooms, then a page of other
 * rooms, merges and sorts them into the shared rooms list, and refreshes the adapter. The adapter
 * asks for the next 20 when its last row is bound, until a page comes back empty and allLoaded is
 * set. Row holders read rooms from that same list and call reloadRooms after a room is archived.
 */
package com.wellanex.onthego.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.message.Room;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

public class RoomsActivity extends BaseActivity {
    @Bind(R.id.ar_message_list_view)
    RecyclerView messageListView;

    private RoomsAdapter mAdapter;
    /**
     * Backs the adapter; each successful load swaps in a new merged list instead of editing this
     * one in place.
     */
    private ArrayList<Room> rooms;
    /**
     * True once a page of non-class rooms came back empty; the adapter then stops asking for more.
     */
    private boolean allLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rooms);
        setTitle("Chats");

        // Set action bar color
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF6A7B8A")));
        }

        // Set status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Setting the status bar color needs Lollipop or later, hence the version check; the
            // translucent flag is cleared and system bar drawing enabled so the color actually
            // shows.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#FF6A7B8A"));
        }

        // Binding must happen before messageListView is used just below, or that field would still
        // be null.
        ButterKnife.bind(this);

        this.rooms = new ArrayList<>();
        this.mAdapter = new RoomsAdapter();
        this.messageListView.setAdapter(this.mAdapter);
        this.messageListView.setLayoutManager(new LinearLayoutManager(this));

        this.allLoaded = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list each time the screen comes back to the front, such as on return from a
        // chat opened from a row.
        reloadRooms();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_message_room, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add item opens the friend search; the event is still passed on to the base class.
        if (item.getItemId() == R.id.mmr_add) {
            startActivity(new Intent(this, SearchFriendActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Marks chat as unavailable in the user's preferences before the activity is torn down.
        UserPref userPref = new UserPref(this);
        userPref.setChatAvailable(false);
        super.onDestroy();
    }


    /**
     * Refetches from offset 0 as many rooms as are now shown, so the list keeps its length;
     * allLoaded is reset so paging can resume afterwards.
     */
    private void reloadRooms() {
        this.allLoaded = false;
        loadRooms(0, rooms.size());
    }

    /**
     * The two requests are nested, class rooms from OTGClass first and then a start/size page from
     * Room, so the merge sees both results. start counts every row of the current list, class
     * rooms included.
     */
    private void loadRooms(final int start, final int size) {
        if (Utils.isOnline(this)) {
            OTGClass.loadRooms(this, new Room.LoadListener() {
                @Override
                public void onDone(final ArrayList<Room> classRooms) {
                    ArrayList<Room> tmpRooms = classRooms;
                    // A null class-room result is treated as no class rooms, so the page request
                    // still goes ahead.
                    if (tmpRooms == null) {
                        tmpRooms = new ArrayList<>();
                    }

                    int actualStart = start;
                    // For a later page the existing non-class rooms are kept while class rooms are
                    // fetched fresh, so the offset must leave them out. Example: 25 rows, 5 of
                    // them class rooms, give actualStart 20, the first non-class room after the 20
                    // already held. When start is 0 the old list is dropped entirely.
                    if (actualStart != 0) {

                        int numClassRooms = 0;
                        for (Room room : RoomsActivity.this.rooms) {
                            if (room.isRoomForClass) {
                                numClassRooms += 1;
                            } else {
                                tmpRooms.add(room);
                            }
                        }

                        actualStart -= numClassRooms;
                    }

                    final ArrayList<Room> merged = tmpRooms;
                    Room.loadRooms(RoomsActivity.this, actualStart, size, new Room.LoadListener() {
                        @Override
                        public void onDone(ArrayList<Room> rooms) {
                            // A null list means the request failed; the current rooms stay shown
                            // along with the network error.
                            if (rooms != null) {
                                hideNetworkError();

                                if (merged != null) {
                                    merged.addAll(rooms);
                                    // Sorting applies Room's own ordering to the combined list, so
                                    // row order does not depend on which request a room came from.
                                    Collections.sort(merged);
                                    RoomsActivity.this.rooms = merged;
                                    RoomsActivity.this.mAdapter.notifyDataSetChanged();
                                    // An empty page means there are no more non-class rooms, which
                                    // stops the adapter's paging.
                                    RoomsActivity.this.allLoaded = rooms.size() == 0;
                                }
                            } else {
                                showNetworkError();
                            }
                        }
                    });
                }
            });
        } else {
            showNetworkError();
        }
    }


    /**
     * Holds one row's views and the room it shows; userId is read once per holder to tell the
     * user's own last message from others'.
     */
    class RoomsViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.cmr_profile_imageview)
        ImageView profileIv;
        @Bind(R.id.cmr_name_textview)
        TextView nameTv;
        @Bind(R.id.cmr_message_textview)
        TextView messageTv;
        @Bind(R.id.cmr_time_textview)
        TextView timetv;
        @Bind(R.id.cmr_badge_view)
        View badgeView;

        private int userId;
        private Room room;

        public RoomsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            UserPref userPref = new UserPref(RoomsActivity.this);
            this.userId = userPref.getUserId();
        }

        public void setRoom(Room room) {
            this.room = room;
            // Picasso loads the profile image asynchronously through CircleTransform into
            // profileIv.
            Picasso.with(RoomsActivity.this).load(room.getProfileImage()).transform(new CircleTransform()).into(profileIv);
            if (room.isRoomForClass) {
                // Class rooms get a colored "Class " prefix; the exclusive span flags keep the
                // appended name outside the colored range.
                SpannableString spannableString = new SpannableString("Class ");
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameTv.setText(spannableString);
                nameTv.append(room.getName());
            } else {
                nameTv.setText(room.getName());
            }

            if (room.getLastMessage() != null) {
                String message = room.getLastMessage().getMessage();
                // A last message whose text is the literal string "null" is shown as empty.
                if (message.equals("null")) {
                    message = "";
                }

                messageTv.setText(message);
                timetv.setText(room.getLastMessage().getFormattedDate());
            } else {
                messageTv.setText("");
                timetv.setText("");
            }

            // The unread badge shows only for a last message sent by someone else that is not yet
            // read.
            if (room.getLastMessage() != null && room.getLastMessage().getSenderId() != userId && !room.getLastMessage().isRead()) {
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }

        @OnClick(R.id.cmr_container)
        void showMessages() {
            // Opens MessageActivity for this room, passing the room id, the member id as user_id,
            // and the room name.
            Intent intent = new Intent(RoomsActivity.this, MessageActivity.class);
            intent.putExtra("room_id", room.getId());
            intent.putExtra("user_id", room.getMemberId());
            intent.putExtra("name", room.getName());
            RoomsActivity.this.startActivity(intent);
        }

        @OnLongClick(R.id.cmr_container)
        boolean promptDelete() {
            // Class rooms ignore the long press; other rooms get a one-item dialog whose Delete
            // archives the room and, on success, reloads the list. The method returns true in
            // every case, so the press is consumed either way.
            if (!room.isRoomForClass) {
                new AlertDialog.Builder(RoomsActivity.this).setItems(new String[]{"Delete"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        if (Utils.isOnline(RoomsActivity.this)) {
                            room.archiveRoom(RoomsActivity.this, new Room.ProcessListener() {
                                @Override
                                public void onDone(boolean success) {
                                    if (success) {
                                        hideNetworkError();
                                        RoomsActivity.this.allLoaded = false;
                                        reloadRooms();
                                    } else {
                                        showNetworkError();
                                    }
                                }
                            });
                        } else {
                            showNetworkError();
                        }
                    }
                }).create().show();
            }

            return true;
        }
    }

    /**
     * Adapter over the shared rooms list; binding the last row is what triggers loading the next
     * page.
     */
    class RoomsAdapter extends RecyclerView.Adapter<RoomsViewHolder> {

        @Override
        public RoomsViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            // Inflates with the parent for layout params but with attachToRoot false, since
            // RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.container_message_room, parent, false);
            return new RoomsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RoomsViewHolder roomsViewHolder, int i) {
            roomsViewHolder.setRoom(rooms.get(i));

            // When the last row is bound and more may exist, requests 20 more starting after the
            // current count. Example: with 20 rows shown, binding row 19 calls loadRooms(20, 20).
            if (i == rooms.size() - 1 && !allLoaded) {
                loadRooms(rooms.size(), 20);
            }
        }

        @Override
        public int getItemCount() {
            return rooms.size();
        }
    }
}
