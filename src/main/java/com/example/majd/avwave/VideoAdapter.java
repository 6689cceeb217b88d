/*
 * Adapts the shared list of Video objects to either list rows or grid cells, chosen by a flag
 * given at construction. getView inflates or reuses an item view, highlights the search match,
 * fetches a missing thumbnail and caches it on the Video, and shows the checkbox and option button
 * according to flags in Constant. A tap either toggles the item's selection or opens the player,
 * and the option button opens a popup whose share and delete actions work on the item recorded in
 * Constant when the button was pressed.
 */
package com.example.majd.avwave;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class VideoAdapter extends ArrayAdapter<Video> {

    /**
     * True gives list rows and false gives grid cells; checkListType turns it into layout and view
     * ids.
     */
    private boolean listType;
    /**
     * The on-screen view of the item whose option button was pressed last, passed to the delete
     * confirmation.
     */
    private View focusedView=null;
    private int listId;//layout of a list item or a grid item
    private int imageid,nameId,lengthId,checkboxId,buttonId;

    public VideoAdapter(Context context, ArrayList<Video> videoArrayList, boolean list_type)
    {
        // The resource id 0 is never used for inflation, because getView inflates the layout
        // chosen by checkListType.
        super(context,0,videoArrayList);
        listType=list_type;
    }
    @NonNull
    @Override
    public View getView(final int position,@Nullable View convertView, @NonNull final ViewGroup parent) {
        View listItemView=convertView;
        // Must run before the inflate below, since it sets listId and all the view ids that the
        // rest of the method uses.
        checkListType();
        if(listItemView==null)
        {
            // A recycled view is reused as is, so every field below is set again for the new
            // position instead of relying on old state.
            listItemView= LayoutInflater.from(getContext()).inflate(listId,parent,false);
        }

        final Video vVideo;
        vVideo=getItem(position);
        TextView vName=(TextView)listItemView.findViewById(nameId);
        vName.setText(vVideo.getName());
        if(Constant.searchMode)
            if(Constant.coloredText.length()!=0)
            {
                SpannableStringBuilder searchSpan=new SpannableStringBuilder();
                // Matching ignores case, but the highlighted text is the lowercased name, and only
                // the first match is colored.
                String text=vVideo.getName().toLowerCase();
                SpannableString text2Span=new SpannableString(text);
                int index=text.indexOf(Constant.coloredText.toLowerCase());
                int FilterLength=Constant.coloredText.length();
                text2Span.setSpan(new ForegroundColorSpan(Color.RED),index,index+FilterLength,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchSpan.append(text2Span);
                vName.setText(searchSpan, TextView.BufferType.SPANNABLE);
            }        TextView vLength=(TextView)listItemView.findViewById(lengthId);
        vLength.setText(vVideo.getDuration());
        final CheckBox vSelect=(CheckBox)listItemView.findViewById(checkboxId);

        // The thumbnail is fetched here, on the thread that calls getView, and then stored on the
        // Video so later redraws and the activity reuse it.
        if(vVideo.getbImageResourses()==null)//get images if they are not already exists.
        {
            Bitmap b= MediaStore.Video.Thumbnails.getThumbnail(getContext().getContentResolver(),vVideo.getID(),MediaStore.Video.Thumbnails.MINI_KIND,null);
            vVideo.setbImageResourses(b);
        }
        ImageView vImage=(ImageView)listItemView.findViewById(imageid);
        vImage.setImageBitmap(vVideo.getbImageResourses());
        // The default icon is used when the media store returns no thumbnail.
        if(vVideo.getbImageResourses()==null)
            vImage.setImageResource(R.drawable.video_ico_3);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            vImage.setClipToOutline(true);
        if(Constant.visibleSelect)
        {
            // The checkbox is set from the Video's own flag on every bind, so a recycled view
            // never keeps another item's check state.
            vSelect.setChecked(vVideo.getSelected());
            vSelect.setVisibility(View.VISIBLE);
        }
        else
        {
            vSelect.setVisibility(View.GONE);
        }

        ImageButton list_Choose_button=(ImageButton)listItemView.findViewById(buttonId);
        if(!Constant.visibleoption)
        {
            list_Choose_button.setVisibility(View.GONE);
        }
        else
            list_Choose_button.setVisibility(View.VISIBLE);
        //setting the button click.
        list_Choose_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(view);
                // The current object and position are recorded after the popup is shown, but
                // before any menu item can be chosen, so share and delete see this item.
                Constant.vCurrentObject=vVideo;
                Constant.vCurrentPosition=position;
                // Subtracting the first visible position turns the data position into the child
                // index inside the parent view.
                if(listType)
                    focusedView=parent.getChildAt(position-((ListView)parent).getFirstVisiblePosition());
                else
                    focusedView=parent.getChildAt(position-((GridView)parent).getFirstVisiblePosition());
            }
        });



        listItemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed for other handlers.
                Constant.scrollToItem=position;
                return false;
            }
        });

        listItemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(Constant.visibleSelect)
                {
                    // Updates the shared selection list from the current flag first, then checks
                    // select-all, and only then flips the flag and checkbox.
                    if(vVideo.getSelected())
                        Constant.vSelectedItems.remove(Constant.vSelectedItems.indexOf(vVideo));
                    else
                        Constant.vSelectedItems.add(vVideo);
                    applySelectAllRemoteRefresh();
                    vVideo.setSelected(!vVideo.getSelected());
                    vSelect.setChecked(!vSelect.isChecked());
                }
                else
                {
                    Constant.isVideoPlay=true;
                    Constant.vCurrentPosition=position;
                    Constant.vCurrentObject=vVideo;
                    Constant.videoExpandObject=vVideo;
                    // A tapped video starts from the beginning, so any saved resume position is
                    // cleared.
                    VideoActivity.resumeVideoPosition=0;
                    Intent video=new Intent(getContext(),VideoExpandActivity.class);
                    getContext().startActivity(video);
                }
            }
        });
        return listItemView;
    }

    private void checkListType()
    {
        if(listType)
        {
            listId=R.layout.comlex_list_item_2;
            imageid=R.id.video_list_image;
            nameId=R.id.video_list_name;
            lengthId=R.id.video_list_length;
            checkboxId=R.id.video_list_checkbox;
            buttonId=R.id.video_list_button;
        }
        else
        {
            listId=R.layout.complex_grid_item;
            imageid=R.id.video_grid_image;
            nameId=R.id.video_grid_name;
            lengthId=R.id.video_grid_length;
            checkboxId=R.id.video_grid_checkBox;
            buttonId=R.id.video_grid_button;
        }
    }

    /**
     * The popup is kept in Constant.popupMenu so the activity can dismiss it when the
     * configuration changes.
     */
    private void showPopup(View v)
    {
        PopupMenu popupMenu=new PopupMenu(getContext(),v);
        MenuInflater inflater=popupMenu.getMenuInflater();
        inflater.inflate(R.menu.video_popup,popupMenu.getMenu());
        Constant.popupMenu=popupMenu;
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId())
                {
                    case R.id.vPopUpShare:
                        Constant.shareFiles(getContext(),Constant.vCurrentObject.getData());
                        break;
                    case R.id.vPopUpDelete:
                        // Passes this adapter and the focused row so the confirmation logic can
                        // update the list and its view.
                        Constant.deleteVideoFilesConfirmWindow(getContext(),Constant.LIST_DELETE,VideoAdapter.this,focusedView);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    private void applySelectAllRemoteRefresh()
    {
        // Any toggle while select-all is on clears it; otherwise select-all turns on once the
        // selected count equals the total, for example 10 of 10.
        if(Constant.isSelectedAll)
        {
            Constant.isSelectedAll=false;
            AudioSelectionActivity.getSelectAll.setChecked(false);
        }
        else
        if(Constant.vSelectedItems.size()==Constant.videoArray.size())
        {
            Constant.isSelectedAll=true;
            AudioSelectionActivity.getSelectAll.setChecked(true);
        }
    }

}
