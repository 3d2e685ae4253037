/*
 * Turns a list of JSON chat-room events into rows of one TextView each, picking a format from each
 * entry's "type" field, building an HTML string and handing it to Html.fromHtml. Most formats
 * start with the sender prefix from zuheUser, and many then call addListener so the holder's
 * shared click listener can report the sender's id. While fromHtml runs, imageGetter resolves
 * every img source: digit-only sources become drawable resource ids, "image" decodes the bytes the
 * current bind just stored, and any other source is fetched with Glide. Binding and the getter
 * share the adapter fields textHeight, imageData, fitemHolder and roomType, so a row's fields must
 * be set before its fromHtml call.
 */
package com.synodex.xrlive.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.synodex.xrlive.R;
import com.synodex.xrlive.YChatApplication;
import com.synodex.xrlive.data.Car;
import com.synodex.xrlive.events.RoomItemEvent;
import com.synodex.xrlive.jiekou.HongbaoCaiInterface;
import com.synodex.xrlive.utils.URLDrawable;
import com.synodex.xrlive.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * The list given to the constructor is kept by reference and changed in place: clear and clearAll
 * remove entries, and binding "horn" and "ernie2" entries puts extra keys into the stored
 * JSONObjects.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Target height in pixels for inline drawables. It holds the line height of whichever TextView
     * last set it, from an ItemHolder constructor or setMessage, so the getter scales to the
     * previous row's measurement.
     */
    private int textHeight;
    private List<JSONObject> mMessages;
    private LayoutInflater mInflater;
    private Context mContext;
    private RoomItemEvent.OnClearListListener mOnClearListListener;
    private RoomItemEvent.OnMessageClickListener mOnMessageClickListener;
    private HongbaoCaiInterface hongbaoCaiInterface;
    /**
     * Bytes for the "image" source of the getter. The "image" case writes them just before its own
     * fromHtml call, and the getter decodes them during that same synchronous call.
     */
    private byte[] imageData;
    /**
     * Holder of the bind in progress. The URL branch of the getter copies it at call time, so the
     * Glide callback updates the row that asked for the picture even after later binds move this
     * field on.
     */
    private ItemHolder fitemHolder;
    /**
     * Selects the layout for "gift", the field lookups in zuheUser and the row background in
     * ItemHolder. Holders read it only when they are created, so set it before the first holders
     * are made.
     */
    public int roomType = 1;

    /**
     * Html.fromHtml calls this once per img tag, synchronously, and draws whatever Drawable comes
     * back; null means that image is left out.
     */
    public Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            // A source made only of digits is taken as a drawable resource id produced elsewhere
            // in this adapter by getIdentifier or written into the markup.
            Pattern compile = Pattern.compile("[0-9]*");
            if(compile.matcher(source).matches())
            {
                Drawable drawable = null;
                // A parse overflow, or id 0 from a failed getIdentifier (Resources.getDrawable
                // throws NotFoundException), is swallowed, so drawable stays null and no image is
                // shown.
                try {
                    int id = Integer.parseInt(source);
                    drawable = mContext.getResources().getDrawable(id);
                }
                catch (Exception ex)
                {}

                if(drawable != null)
                {
                    // Scales to the text line height and keeps the aspect ratio. For example, an
                    // intrinsic size of 48x24 with textHeight 36 gives round(36/24*48) = 72, so
                    // the bounds are 72x36. Dividing by a float avoids integer truncation.
                    int newWidth=Math.round(textHeight/(float)drawable.getIntrinsicHeight()*drawable.getIntrinsicWidth());
                    drawable.setBounds(0, 0, newWidth, textHeight);
                }

                return drawable;
            }
            else if(source.equals("image"))
            {
                // Returns null when the bytes are not a decodable image, so only the sender prefix
                // remains visible.
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                if(bitmap == null)
                    return null;
                BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(),bitmap);
                // Shown at the bitmap's own pixel size and not scaled to the line height like the
                // other branches.
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                return drawable;
            }
            else
            {
                // The drawable is returned empty at once and filled in later. The source is
                // treated as a path appended to a fixed host, for example the magic gif path built
                // in the "magic" case.
                final URLDrawable urlDrawable = new URLDrawable();
                final ItemHolder itemHolder = fitemHolder;
                Glide.with(mContext).asBitmap()
                        .load("https://www.chatroom.example"+source).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                        urlDrawable.bitmap = resource;
                        // Uses the same aspect-preserving scale as the resource branch, with the
                        // loaded bitmap's size in place of intrinsic size.
                        int newWidth=Math.round(textHeight/(float)resource.getHeight()*resource.getWidth());
                        urlDrawable.setBounds(0, 0, newWidth, textHeight);
                        // re-set the text so the loaded bitmap gets drawn
                        itemHolder.messageTxt.invalidate();
                        // Setting the same Spanned again makes the TextView lay out again with the
                        // drawable's new bounds. The text used is whatever the holder shows when
                        // the load finishes.
                        itemHolder.messageTxt.setText(itemHolder.messageTxt.getText());
                    }
                });
                return urlDrawable;
            }
        }
    };

    /**
     * Keeps the caller's list and derives the inflater from the same context. The context is also
     * used for resources, strings, Glide and the application lookup of cars.
     */
    public MessageAdapter(Context mContext, List<JSONObject> messages) {
        super();
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.mMessages = messages;
    }

    /**
     * Called by clear after it trims the list. It may stay null, and clear checks for that.
     */
    public void setOnClearListListener(RoomItemEvent.OnClearListListener onClearListListener) {
        this.mOnClearListListener = onClearListListener;
    }

    public void setOnMessageClickListener(RoomItemEvent.OnMessageClickListener onMessageClickListener) {
        this.mOnMessageClickListener = onMessageClickListener;
    }

    /**
     * Receives clicks on "hongbao" rows. When null those clicks do nothing.
     */
    public void setOnHongbaoCaiInterface(HongbaoCaiInterface _hongbaoCaiInterface){
        this.hongbaoCaiInterface = _hongbaoCaiInterface;
    }

    /**
     * One layout serves every message type. getItemViewType is not overridden, so viewType is
     * always 0 here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.cell_chat_text, parent, false);
        return new ItemHolder(view);
    }

    /**
     * Resets the holder, reads "type" and fills the TextView for the matching case. An unknown or
     * missing type matches no case and leaves an empty row whose click does nothing because userid
     * is 0.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        // Must be set before any fromHtml call below so that URL images load into this row.
        fitemHolder = (ItemHolder)holder;
        // a recycled holder keeps the last message's text, user and click listener until they are set again
        itemHolder.messageTxt.setText("");
        itemHolder.userid = 0;
        // Restores the shared listener because the "hongbao" case replaces it with its own, and a
        // recycled holder would otherwise keep it.
        itemHolder.messageTxt.setOnClickListener(itemHolder.userClickListener);
        String type = "";
        try {
            // Without a "type" key the string stays empty and the switch falls through every case.
            type = mMessages.get(position).getString("type");
        }
        catch (JSONException ex)
        {}

        switch (type)
        {
            case "gift":
                // Every getInt/getString below throws when its key is missing. The catch then
                // leaves the row empty, and addListener is skipped because it sits inside the try.
                try {
                    if(roomType == 1) {
                        int userid = mMessages.get(position).getInt("userID");
                        String uname = TextUtils.htmlEncode(mMessages.get(position).getString("name"));
                        String giftname = TextUtils.htmlEncode(mMessages.get(position).getString("giftname"));
                        int top = mMessages.get(position).getInt("gifttop");
                        String picurl = mMessages.get(position).getString("richgifturl");
                        String actionurl = mMessages.get(position).getString("giftpicact");
                        String chatting = TextUtils.htmlEncode(mMessages.get(position).getString("chatting"));
                        int chattingUserid = mMessages.get(position).getInt("chattingUserID");
                        int gunumber = mMessages.get(position).getInt("giftnumber");
                        int gfprice = mMessages.get(position).getInt("giftprice");
                        String shape = mMessages.get(position).getString("shape");
                        // API 24 and up needs the overload with a flags argument; older devices
                        // use the overloads without flags. The same split repeats in every case.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Uses no image getter, so this layout has no icons. Values from the
                            // entry are HTML-encoded before concatenation so their characters show
                            // as text.
                            itemHolder.setMessage(Html.fromHtml("<font color='#F8DD59'>" + uname + "：</font><font color='#f8d549'>" + mContext.getString(R.string.wogei) + chatting + mContext.getString(R.string.zengsongle) + gunumber + mContext.getString(R.string.ge) + giftname + "</font>", Html.FROM_HTML_MODE_LEGACY));
                        }
                        else {
                            itemHolder.setMessage(Html.fromHtml("<font color='#F8DD59'>" + uname + "：</font><font color='#f8d549'>" + mContext.getString(R.string.wogei) + chatting + mContext.getString(R.string.zengsongle) + gunumber + mContext.getString(R.string.ge) + giftname + "</font>"));
                        }
                        addListener(itemHolder, position);
                    }
                    else
                    {
                        // Other room types show only count and gift name after the zuheUser
                        // prefix, which supplies badges and the recipient.
                        int gunumber = mMessages.get(position).getInt("giftnumber");
                        String giftname = TextUtils.htmlEncode(mMessages.get(position).getString("giftname"));
                        String message =  "<font color='#f8d549'>" + gunumber + mContext.getString(R.string.ge) + giftname + "</font>";
                        message = zuheUser(mMessages.get(position)) + "："+message;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            itemHolder.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT, imageGetter, new DetailTagHandler(mContext)));
                        } else {
                            itemHolder.setMessage(Html.fromHtml(message,imageGetter, new DetailTagHandler(mContext)));
                        }
                        addListener(itemHolder, position);
                    }
                }
                catch (JSONException ex)
                {

                }
                break;

            case "hanhua":
                try {
                    // Splits "data" around the emote tokens returned by Utils.checkEmote. Each
                    // token must occur in the remaining text, in list order, because indexOf
                    // searches only what is left after earlier tokens.
                    String data = mMessages.get(position).getString("data");
                    ArrayList<String> emotes = Utils.checkEmote(data);
                    String message = "";
                    String temps = "";
                    // A fixed leading icon is given as a numeric resource id, which the getter's
                    // digit branch resolves.
                    message = "<img src='2131231503' /> "+message;
                    for (int i=0;i<emotes.size();i++)
                    {
                        // Takes the plain text before the token. The token becomes a drawable name
                        // by dropping its first and last characters and turning '/' into '_': for
                        // example "[ab/c]" gives "emote_ab_c".
                        temps = data.substring(0, data.indexOf(emotes.get(i)));
                        String emotekey ="emote_"+emotes.get(i).substring(1, emotes.get(i).length()-1).replace('/', '_');
                        if(temps!="") {message += TextUtils.htmlEncode(temps);}
                        int resid = 0;
                        try
                        {
                            // getIdentifier returns 0 for an unknown name. In that case nothing is
                            // appended, so the token text disappears from the output.
                            resid = mContext.getResources().getIdentifier(emotekey, "drawable", mContext.getPackageName());
                        }
                        catch (Exception ex)
                        {}

                        if(resid>0)
                            message += "<img src='"+resid+"' />";
                        // Cuts off the consumed prefix and token. For example, data "hi[a]yo[b]"
                        // with tokens "[a]" and "[b]" leaves "yo[b]" and then the empty string.
                        data = data.substring(temps.length() + emotes.get(i).length());
                    }
                    // Appends any text after the last token, encoded like the other plain text.
                    if(!data.equals(""))
                        message += TextUtils.htmlEncode(data);

                    // In this format the sender prefix comes after the message, joined by "--".
                    message += "--"+zuheUser(mMessages.get(position));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        itemHolder.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        itemHolder.setMessage(Html.fromHtml(message,imageGetter, new DetailTagHandler(mContext)));
                    }
                }
                catch (JSONException ex)
                {

                }
                // Sits outside the try, so the sender id is stored even when parsing fails.
                // addListener reads it directly from the entry.
                addListener(itemHolder, position);
                break;


            case "hongbao":
                try {
                    final JSONObject dataitem = mMessages.get(position);
                    String message = zuheUser(dataitem);
                    // hbtype 2 selects the other label. Any other value keeps the first one.
                    String action = "发了一个普通红包";
                    int hbtype = dataitem.getInt("hbtype");
                    if(hbtype==2)
                    {
                        action = "发了一个口令红包";
                    }
                    // Missing "hbtype" or "hongbaoid" throws, and the row stays empty.
                    final int hongbaoid = dataitem.getInt("hongbaoid");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        itemHolder.setMessage(Html.fromHtml("【红包提示】 " + message + action + "<img src='2131230888' /> ", Html.FROM_HTML_MODE_COMPACT, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        itemHolder.setMessage(Html.fromHtml("【红包提示】 " + message + action + "<img src='2131230888' /> ",imageGetter, new DetailTagHandler(mContext)));
                    }

                    itemHolder.messageTxt.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            if(hongbaoCaiInterface!=null)
                                hongbaoCaiInterface.onclick(dataitem, hongbaoid);
                        }});
                }
                catch (JSONException ex)
                {

                }
                break;

            case "message":
                try {
                    // Uses the same emote splitting as "hanhua", but without the leading icon and
                    // with the sender prefix and colon placed first.
                    String data = mMessages.get(position).getString("data");
                    ArrayList<String> emotes = Utils.checkEmote(data);
                    String message = "";
                    String temps = "";
                    for (int i=0;i<emotes.size();i++)
                    {
                        temps = data.substring(0, data.indexOf(emotes.get(i)));
                        String emotekey ="emote_"+emotes.get(i).substring(1, emotes.get(i).length()-1).replace('/', '_');
                        if(temps!="") {message += TextUtils.htmlEncode(temps);}
                        int resid = 0;
                        try
                        {
                            resid = mContext.getResources().getIdentifier(emotekey, "drawable", mContext.getPackageName());
                        }
                        catch (Exception ex)
                        {}

                        if(resid>0)
                            message += "<img src='"+resid+"' />";
                        data = data.substring(temps.length() + emotes.get(i).length());
                    }
                    if(!data.equals(""))
                        message += TextUtils.htmlEncode(data);

                    // zuheUser returns "" if the entry's fields fail to parse, which leaves just
                    // the colon and the message.
                    message = zuheUser(mMessages.get(position))+ "："+message;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        itemHolder.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        itemHolder.setMessage(Html.fromHtml(message,imageGetter, new DetailTagHandler(mContext)));
                    }
                }
                catch (JSONException ex)
                {}

                addListener(itemHolder, position);
                break;

            case "joinuser":
                try
                {
                    JSONObject data = mMessages.get(position);
                    String name = TextUtils.htmlEncode(data.getString("name"));
                    // "userid" is required here. The optional fields after it default to 0 when
                    // absent.
                    int userid = mMessages.get(position).getInt("userid");
                    int vlevel = mMessages.get(position).getInt("vlevel");
                    String showid = TextUtils.htmlEncode(mMessages.get(position).getString("showid"));
                    int ishxr = 0;
                    if(mMessages.get(position).has("ishostress")) {
                        ishxr = mMessages.get(position).getInt("ishostress");
                    }

                    int hlevet = 0;
                    if(mMessages.get(position).has("hostressLevel")) {
                        hlevet = mMessages.get(position).getInt("hostressLevel");
                    }

                    int vip = 0;
                    if(data.has("vip")){
                        vip = data.getInt("vip");
                    }

                    int carid = 0;
                    if(mMessages.get(position).has("carID")){
                        carid = mMessages.get(position).getInt("carID");
                    }

                    // Clamps negative levels so the badge name is "rich_0" and not "rich_-2".
                    if(vlevel<0)
                        vlevel = 0;

                    // When "yinshen" is true the identity is hidden: the name comes from "shenmi"
                    // or is blank, showid becomes "0", and level, vip and car are cleared.
                    if(mMessages.get(position).has("yinshen") && mMessages.get(position).getBoolean("yinshen"))
                    {
                        if(mMessages.get(position).has("shenmi")){
                            name = TextUtils.htmlEncode(mMessages.get(position).getString("shenmi"));
                        }
                        else
                        {
                            name = "";
                        }
                        showid = "0";
                        vlevel = 0;
                        vip = 0;
                        carid = 0;
                    }

                    // Badge resource name: vlevel 5 gives "rich_5". If ishostress is 1,
                    // hostressLevel 3 gives "star_3" in its place.
                    String picText = "rich_" + vlevel;
                    if(ishxr==1)
                    {
                        picText = "star_" + hlevet;
                    }
                    // A missing badge name returns id 0. The getter then fails to load resource 0
                    // and shows no badge.
                    int resid = mContext.getResources().getIdentifier(picText, "drawable", mContext.getPackageName());
                    String vipstring = "";
                    // Only vip values 2 and 3 add an icon. Any other value adds nothing.
                    if(vip==2)
                        vipstring = "<img src='2131231929' />";
                    else if(vip==3)
                        vipstring = "<img src='2131231930' />";
                    String comeInfo = mContext.getResources().getString(R.string.join_room_tip);
                    // A non-zero car id switches to the car variant of the join text, filled with
                    // the car's name from the application-level lookup.
                    if(carid!=0)
                    {
                        Car car = ((YChatApplication)mContext.getApplicationContext()).getCar(carid);
                        comeInfo = String.format(mContext.getResources().getString(R.string.join_car_room_tip), TextUtils.htmlEncode(car.name));
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        itemHolder.setMessage(Html.fromHtml("<img src='" + resid + "' /> " + vipstring + " <font color='#F8DD59'>" + name + "(" + showid + ")</font><font color='#dddddd'> " + comeInfo + "</font>", Html.FROM_HTML_MODE_LEGACY, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        itemHolder.setMessage(Html.fromHtml("<img src='" + resid + "' /> " + vipstring + " <font color='#F8DD59'>" + name + "(" + showid + ")</font><font color='#dddddd'> " + comeInfo + "</font>", imageGetter, new DetailTagHandler(mContext)));
                    }
                }
                catch (JSONException ex)
                {}
                addListener(itemHolder, position);
                break;

            case "horn":
                try {
                    String idx = mMessages.get(position).getString("idx");
                    String nickname = mMessages.get(position).getString("nickname");
                    // Copies idx and nickname into the keys zuheUser reads. This changes the
                    // stored entry, so later binds see them too. org.json's getInt also parses
                    // these string values as numbers.
                    mMessages.get(position).put("userID", idx);
                    mMessages.get(position).put("userid", idx);
                    mMessages.get(position).put("name", nickname);
                    // No addListener follows in this case, so the row's click handler finds userid
                    // 0 and does nothing.
                    String message = "<img src='2131231341' /> "+zuheUser(mMessages.get(position));
                    String word = TextUtils.htmlEncode(mMessages.get(position).getString("content"));
                    String shijian = TextUtils.htmlEncode(mMessages.get(position).getString("time"));
                    // A "cox" value of "ernie" selects the alternate sentence. Any other or
                    // missing "cox" shows colon, content and time.
                    if(mMessages.get(position).has("cox")){
                        if(mMessages.get(position).getString("cox").equals("ernie")) {
                            message += "<font color='#ffffff'> " + word + "</font><font color='#efefef'>，送幸运道具，得翻倍奖金！</font><font color='#efefef'>   (" + shijian + ")</font>";
                        }
                        else
                            message += "<font color='#ffffff'>：" + word + "</font><font color='#efefef'>   (" + shijian + ")</font>";
                    }
                    else
                        message += "<font color='#ffffff'>：" + word + "</font><font color='#efefef'>   (" + shijian + ")</font>";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        itemHolder.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        itemHolder.setMessage(Html.fromHtml(message,imageGetter, new DetailTagHandler(mContext)));
                    }

                }
                catch (JSONException ex)
                {}
                break;

            case "touzi":
                try{
                    // The die face picks the drawable name: dianshu 4 gives "touzi_4".
                    String picText = "touzi_" +mMessages.get(position).getInt("dianshu");
                    int resid = mContext.getResources().getIdentifier(picText, "drawable", mContext.getPackageName());
                    String todouzi = "<img src='" + resid + "' />";
                    String message = zuheUser(mMessages.get(position));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        itemHolder.setMessage(Html.fromHtml(message+"："+todouzi, Html.FROM_HTML_MODE_COMPACT, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        itemHolder.setMessage(Html.fromHtml(message+"："+todouzi,imageGetter,  new DetailTagHandler(mContext)));
                    }
                }
                catch (JSONException ex)
                {}
                addListener(itemHolder, position);
                break;

            case "flower":
                try {
                    // One flower icon is repeated flowernum times. For example, 3 gives three
                    // identical img tags, and 0 or a negative count gives none.
                    int resid = mContext.getResources().getIdentifier("flower", "drawable", mContext.getPackageName());
                    int flowernum = mMessages.get(position).getInt("flowernum");
                    String flowersstring = "";
                    for (int i = 0; i < flowernum; i++) {
                        flowersstring += "<img src='" + resid + "' />";
                    }
                    String message = zuheUser(mMessages.get(position));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        itemHolder.setMessage(Html.fromHtml(message+"："+ flowersstring, Html.FROM_HTML_MODE_COMPACT, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        itemHolder.setMessage(Html.fromHtml(message+"："+flowersstring,imageGetter, new DetailTagHandler(mContext)));
                    }
                }
                catch (JSONException ex)
                {}

                addListener(itemHolder, position);
                break;

            case "caitiao":
                try {
                    // The url is encoded into the src attribute. Unless it is made only of digits
                    // or is "image", the getter fetches it with Glide after prefixing the fixed
                    // host.
                    String imgurl = "<img src='" + TextUtils.htmlEncode(mMessages.get(position).getString("url")) + "' />";
                    String message = zuheUser(mMessages.get(position));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        itemHolder.setMessage(Html.fromHtml(message+"："+ imgurl, Html.FROM_HTML_MODE_COMPACT, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        itemHolder.setMessage(Html.fromHtml(message+"："+imgurl, imageGetter, new DetailTagHandler(mContext)));
                    }
            }
                catch (JSONException ex)
                {}
                addListener(itemHolder, position);
                break;

            case "magic":
                try {
                    int magicid = mMessages.get(position).getInt("magicid");
                    // Builds a host-relative gif path from the id, for example magicid 7 gives
                    // "/public/static/images/magic/7.gif", which the getter's URL branch loads.
                    String imgurl = "/public/static/images/magic/"+magicid+".gif";
                    String magicname = TextUtils.htmlEncode(mMessages.get(position).getString("magicname"));
                    String content = String.format(mContext.getString(R.string.send_magic), magicname);
                    content +="<img src='" + imgurl + "' />";
                    String message = zuheUser(mMessages.get(position));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        itemHolder.setMessage(Html.fromHtml(message+"："+ content, Html.FROM_HTML_MODE_COMPACT, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        itemHolder.setMessage(Html.fromHtml(message+"："+content, imageGetter, new DetailTagHandler(mContext)));
                    }
                }
                catch (JSONException ex)
                {}
                addListener(itemHolder, position);
                break;

            case "ernie2":
                try {
                    // Copies vlevel to "nobleLevel", the key zuheUser reads for the sender badge.
                    // This changes the stored entry.
                    mMessages.get(position).put("nobleLevel", mMessages.get(position).getInt("vlevel"));
                    String giftname = TextUtils.htmlEncode(mMessages.get(position).getString("giftname"));
                    int frequency = mMessages.get(position).getInt("frequency");
                    int cishu2000 = mMessages.get(position).getInt("cishu2000");
                    int cishu1000 = mMessages.get(position).getInt("cishu1000");
                    int cishu500 = mMessages.get(position).getInt("cishu500");
                    int cishu100 = mMessages.get(position).getInt("cishu100");
                    int cishu50 = mMessages.get(position).getInt("cishu50");
                    int cishu10 = mMessages.get(position).getInt("cishu10");
                    String credit = TextUtils.htmlEncode(mMessages.get(position).getString("credit"));

                    String tips = "喜中“"+giftname+"”";
                    // Each non-zero count adds one segment ending in a full-width comma. Only the
                    // cishu10 segment has no comma.
                    if(frequency>0)
                        tips += frequency +"个5000倍，";
                    if(cishu2000>0)
                        tips += cishu2000 +"个2000倍，";
                    if(cishu1000>0)
                        tips += cishu1000 +"个1000倍，";
                    if(cishu500>0)
                        tips += cishu500 +"个500倍，";
                    if(cishu100>0)
                        tips += cishu100 +"个100倍，";
                    if(cishu50>0)
                        tips += cishu50 +"个50倍，";
                    if(cishu10>0)
                        tips += cishu10 +"个10倍";
                    tips += "，获得"+credit+"金币！";
                    // Removes the doubled comma left when the last segment added already ends in
                    // one. For example, cishu100 = 2 and cishu10 = 0 produce "…2个100倍，，获得…", which
                    // this turns into a single comma.
                    tips = tips.replace("，，","，");
                    String message = zuheUser(mMessages.get(position));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        itemHolder.setMessage(Html.fromHtml("【中奖提示】 " + message+tips, Html.FROM_HTML_MODE_COMPACT, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        itemHolder.setMessage(Html.fromHtml("【中奖提示】 " + message+tips, imageGetter, new DetailTagHandler(mContext)));
                    }
                }
                catch (JSONException ex)
                {}
                addListener(itemHolder, position);
                break;

            case "gonggao":
                try {
                    String txt = mMessages.get(position).getString("msg");
                    String url = "";
                    // isNull is true both for a missing key and for a JSON null, so "url" is read
                    // only when it holds a value.
                    if (!mMessages.get(position).isNull("url"))
                    {
                        url = mMessages.get(position).getString("url");
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Without an image getter, img tags in "msg" get no drawable from this
                        // adapter. No addListener follows, so clicks do nothing.
                        itemHolder.setMessage(Html.fromHtml("<font color='#F8DD59'>"+mContext.getString(R.string.fangjiangonggao)+"</font><font color='#A953FF'>" + txt + "</font>", Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        itemHolder.setMessage(Html.fromHtml("<font color='#F8DD59'>"+mContext.getString(R.string.fangjiangonggao)+"</font><font color='#A953FF'>" + txt + "</font>"));
                    }

                }
                catch (JSONException ex)
                {}

                break;

            case "systemmsg":
                try {
                    // Calls setText directly instead of setMessage, so the movement method and
                    // textHeight stay as they were for this holder, and img tags get no getter.
                    itemHolder.messageTxt.setText(Html.fromHtml(mMessages.get(position).getString("message")));
                }
                catch (JSONException ex)
                {}
                break;

            case "horntext":
                try {
                    String message = "<img src='2131231341' />";
                    // The content is appended without encoding, so any markup in it is parsed as
                    // HTML after the fixed horn icon.
                    message += mMessages.get(position).getString("content");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        itemHolder.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        itemHolder.setMessage(Html.fromHtml(message, imageGetter, new DetailTagHandler(mContext)));
                    }
                }
                catch (JSONException ex)
                {}

                break;
            case "roombaochang":
                try {
                    // No addListener follows in this case, so clicks on this row do nothing.
                    String message = zuheUser(mMessages.get(position));
                    int roomid = mMessages.get(position).getInt("roomid");
                    String roomname = TextUtils.htmlEncode(mMessages.get(position).getString("roomname"));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        itemHolder.setMessage(Html.fromHtml("[提示]" + message+"在"+roomname+"("+roomid+")"+"房间点歌包场，一起来围观吧~", Html.FROM_HTML_MODE_COMPACT, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        itemHolder.setMessage(Html.fromHtml("[提示]" + message+"在"+roomname+"("+roomid+")"+"房间点歌包场，一起来围观吧~",imageGetter, new DetailTagHandler(mContext)));
                    }
                }
                catch (JSONException ex)
                {}
                break;

            case "image":
                try{
                    final String img = mMessages.get(position).getString("data");
                    // Base64.decode throws IllegalArgumentException on bad input. The second catch
                    // absorbs it, and the row then stays empty apart from the cleared text.
                    imageData = Base64.decode(img,Base64.DEFAULT);
                    String message = zuheUser(mMessages.get(position));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The literal source "image" sends the getter to imageData, decoded
                        // synchronously within this call.
                        itemHolder.setMessage(Html.fromHtml(message+"："+ "<img src='image' />", Html.FROM_HTML_MODE_COMPACT, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        itemHolder.setMessage(Html.fromHtml(message+"："+ "<img src='image' />",imageGetter,  new DetailTagHandler(mContext)));
                    }
                }
                catch (JSONException ex)
                {}
                catch (IllegalArgumentException ex)
                {}
                addListener(itemHolder, position);
                break;
        }
    }

    /**
     * Copies the entry's user id into the holder for the click listener. When both keys exist,
     * "userID" wins: userid 5 with userID 9 gives 9. On a parse error the holder keeps the 0 set
     * at the start of the bind.
     */
    private void addListener(ItemHolder itemHolder, int position)
    {
        if(position < mMessages.size()) {
            int userid = 0;
            try {
                userid = mMessages.get(position).has("userid")?mMessages.get(position).getInt("userid"):0;
                userid = mMessages.get(position).has("userID")?mMessages.get(position).getInt("userID"):userid;
                itemHolder.userid = userid;
            } catch (JSONException e) {

            }
        }
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    /**
     * Inner class, so each holder reads the adapter's roomType, textHeight and click listener
     * directly.
     */
    public class ItemHolder extends RecyclerView.ViewHolder{

        public TextView messageTxt;
        public int userid=0;
        public View.OnClickListener userClickListener;

        public ItemHolder(View itemView) {
            super(itemView);
            messageTxt = itemView.findViewById(R.id.txt_chat_content);
            // Reads userid when clicked, so this one listener stays correct across rebinds. A
            // value of 0 means no user and the click is ignored.
            userClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mOnMessageClickListener!=null) {
                        if (userid != 0) {
                            Log.e("messageAdapter:", userid + "");
                            mOnMessageClickListener.onMessageClick(view, userid);
                        }
                    }
                }
            };
            messageTxt.setOnClickListener(userClickListener);

            // The background is chosen only here, from roomType at creation time. Holders made
            // earlier keep their background if roomType changes later.
            if(roomType == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    messageTxt.setBackground(mContext.getResources().getDrawable(R.drawable.bg_danren_chat_text));
                }
                else
                messageTxt.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_danren_chat_text));
            }

            // Gives the getter a height before this holder's first setMessage.
            textHeight = messageTxt.getLineHeight();
        }

        /**
         * LinkMovementMethod lets ClickableSpans in the text receive taps. textHeight is refreshed
         * after the new text is set.
         */
        public void setMessage(Spanned message) {
            if(messageTxt == null){
                return;
            }
            messageTxt.setMovementMethod(LinkMovementMethod.getInstance());
            messageTxt.setText(message);
            textHeight = messageTxt.getLineHeight();
        }

    }

    /**
     * Trims only above 200 entries, removing the oldest 100 from the front: 250 entries leave 150.
     * With 200 or fewer nothing happens and the listener is not called.
     */
    public void clear(){
        if(mMessages.size() > 200) {
            for (int i = 0; i < 100; i++) {
                mMessages.remove(0);
            }
            notifyItemRangeRemoved(0,100);
            if(mOnClearListListener!=null) {
                mOnClearListListener.onFinish();
            }
        }
    }

    /**
     * Notifies with the size before clearing, so the reported range covers every row that existed.
     */
    public void clearAll(){
        notifyItemRangeRemoved(0,mMessages.size());
        mMessages.clear();
    }

    /**
     * Clickable span whose click only logs the view id and the stored string.
     */
    private static class MyURLSpan extends ClickableSpan {

        private String mUrl;
        private Context mContext;

        MyURLSpan(String url, Context context) {
            mContext = context;
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            Log.i("click", widget.getId()+","+mUrl);
        }
    }


    /**
     * Html.fromHtml passes tags to this handler. For an "a" tag it records the output length at
     * the opening tag and spans MyURLSpan up to the length at the closing tag. startTag is a
     * single field, so nested "a" tags would overwrite each other.
     */
    public class DetailTagHandler implements Html.TagHandler{
        private Context context;
        private int startTag;
        private int endTag;
        private ArrayList<String> strings;

        public DetailTagHandler(Context context){
            this.context =context;
            strings = new ArrayList<>();
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output,
                              XMLReader xmlReader) {
            if(tag.equalsIgnoreCase("a")){
                if(opening){
                    startTag = output.length();
                }else {
                    endTag = output.length();
                    output.setSpan(new MyURLSpan("baidu.com", mContext),
                            startTag, endTag, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Builds the HTML prefix for an entry: badge, optional vip icon and colored name(showid), then
     * an optional recipient part, then a speech word. The result is assigned step by step, so a
     * JSONException leaves "" if it happens before the sender part is built, and otherwise
     * whatever was finished.
     */
    private String zuheUser(JSONObject dataitem){
        String message = "";
        String type = "";
        try {
            type = dataitem.getString("type");
            Boolean siflag = false;
            // field names and lookup order differ by room type
            if (roomType == 1) {
                // "c" is the fallback name when the entry has neither "name" nor "nickname".
                String name = "c";
                if (dataitem.has("name"))
                    name = dataitem.getString("name");
                else if (dataitem.has("nickname"))
                    name = dataitem.getString("nickname");
                int userid = 0;
                // Room type 1 prefers "userid" over "userID". The other branch checks them in
                // reverse order.
                if (dataitem.has("userid"))
                    userid = dataitem.getInt("userid");
                else if (dataitem.has("userID")) {
                    userid = dataitem.getInt("userID");
                }
                int vlevel = 0;
                if(dataitem.has("nobleLevel"))
                    vlevel = dataitem.getInt("nobleLevel");
                int vip = 0;
                // An explicit "vip" value wins. Otherwise a positive redVIP maps to 2 and then a
                // positive yellowVIP maps to 3, the two values that get icons below.
                if(dataitem.has("vip"))
                    vip = dataitem.getInt("vip");
                else {
                    if (dataitem.has("redVIP") && dataitem.getInt("redVIP") > 0)
                        vip = 2;
                    else if (dataitem.has("yellowVIP") && dataitem.getInt("yellowVIP") > 0)
                        vip = 3;
                }
                String showid = "";
                if (dataitem.has("showid"))
                    showid = dataitem.getString("showid");
                int ishxr = 0;
                if (dataitem.has("ishostress"))
                    ishxr = dataitem.getInt("ishostress");
                int hlevet = 0;
                if (dataitem.has("hostressLevel"))
                    hlevet = dataitem.getInt("hostressLevel");

                if (vlevel < 0)
                    vlevel = 0;
                // Builds the same badge name as "joinuser": rich_<level>, or star_<hostressLevel>
                // when ishostress is 1.
                String picText = "rich_" + vlevel;
                if (ishxr == 1) {
                    picText = "star_" + hlevet;
                }
                int resid = mContext.getResources().getIdentifier(picText, "drawable", mContext.getPackageName());
                String vipstring = "";
                if (vip == 2)
                    vipstring = "<img src='2131231929' />";
                else if (vip == 3)
                    vipstring = "<img src='2131231930' />";
                // Name and showid are encoded here, so callers must pass the raw values.
                message = "<img src='" + resid + "' /> " + vipstring + " <font color='#F8DD59'>" + TextUtils.htmlEncode(name) + "(" + TextUtils.htmlEncode(showid) + ")</font>";
            } else {
                String name = "c";
                if (dataitem.has("name"))
                    name = dataitem.getString("name");
                else if (dataitem.has("nickname"))
                    name = dataitem.getString("nickname");

                int userid = 0;
                if (dataitem.has("userID"))
                    userid = dataitem.getInt("userID");
                else if (dataitem.has("userid")) {
                    userid = dataitem.getInt("userid");
                }

                int vlevel = 0;
                if(dataitem.has("nobleLevel"))
                    vlevel = dataitem.getInt("nobleLevel");

                String showid = "";
                if (dataitem.has("showid"))
                    showid = dataitem.getString("showid");
                int vip = 0;
                // Room types other than 1 ignore a "vip" field and use only the red and yellow
                // flags.
                if (dataitem.has("redVIP") && dataitem.getInt("redVIP") > 0)
                    vip = 2;
                else if (dataitem.has("yellowVIP") && dataitem.getInt("yellowVIP") > 0)
                    vip = 3;
                int ishxr = 0;
                if (dataitem.has("ishostress"))
                    ishxr = dataitem.getInt("ishostress");
                int hlevet = 0;
                if (dataitem.has("hostressLevel"))
                    hlevet = dataitem.getInt("hostressLevel");

                if (vlevel < 0)
                    vlevel = 0;
                String picText = "rich_" + vlevel;
                if (ishxr == 1) {
                    picText = "star_" + hlevet;
                }
                int resid = mContext.getResources().getIdentifier(picText, "drawable", mContext.getPackageName());
                String vipstring = "";
                if (vip == 2)
                    vipstring = "<img src='2131231929' />";
                else if (vip == 3)
                    vipstring = "<img src='2131231930' />";
                message = "<img src='" + resid + "' /> " + vipstring + " <font color='#F8DD59'>" + TextUtils.htmlEncode(name) + "(" + TextUtils.htmlEncode(showid) + ")</font>";
            }

            // The recipient block runs when either "touserid" or "chattingUserID" holds a non-null
            // value.
            if (!dataitem.isNull("touserid") || !dataitem.isNull("chattingUserID"))
            {
                String toname = "";
                int toresid = 0;
                int tovip = 0;
                String toshowid = "";
                int toishxr = 0;
                int tohlevet =0;
                // Room type 1 reads the recipient level from "tonobleLevel" and vip from "tovip".
                // Hostess fields use the chatting-prefixed keys in both branches.
                if (this.roomType == 1){
                    String touserid = "0";
                    if (dataitem.has("touserid")) {
                        touserid = dataitem.getInt("touserid") + "";
                    }
                    if (dataitem.has("chattingName"))
                        toname = dataitem.getString("chattingName");
                    int tvlevel = 0;
                    if(dataitem.has("tonobleLevel"))
                        tvlevel = dataitem.getInt("tonobleLevel");
                    if (dataitem.has("tovip"))
                        tovip = dataitem.getInt("tovip");
                    else
                        tovip = 0;
                    if (dataitem.has("toshowid"))
                        toshowid = dataitem.getString("toshowid");
                    if (dataitem.has("chattingIshostress"))
                        toishxr = dataitem.getInt("chattingIshostress");
                    if (dataitem.has("chattingHostressLevel"))
                        tohlevet = dataitem.getInt("chattingHostressLevel");

                    String toPicText = "rich_" + tvlevel;
                    if (toishxr == 1) {
                        toPicText = "star_" + tohlevet;
                    }
                    toresid = mContext.getResources().getIdentifier(toPicText, "drawable", mContext.getPackageName());
                }
                else {
                    String touserid = "0";
                    if (dataitem.has("chattingUserID")) {
                        touserid = dataitem.getInt("chattingUserID") + "";
                    }
                    if (dataitem.has("chattingName"))
                        toname = dataitem.getString("chattingName");
                    int tvlevel = 0;
                    if(dataitem.has("chattingNobleLevel"))
                        tvlevel = dataitem.getInt("chattingNobleLevel");
                    if (dataitem.has("chattingShowid"))
                        toshowid = dataitem.getString("chattingShowid");
                    // Any non-null chattingRedVIP counts as red vip here, whatever its value. The
                    // sender check above requires a value greater than 0.
                    if (!dataitem.isNull("chattingRedVIP"))
                        tovip = 2;
                    else if (!dataitem.isNull("chattingYellowVIP"))
                        tovip = 3;
                    if (dataitem.has("chattingIshostress"))
                        toishxr = dataitem.getInt("chattingIshostress");
                    if (dataitem.has("chattingHostressLevel"))
                        tohlevet = dataitem.getInt("chattingHostressLevel");

                    String toPicText = "rich_" + tvlevel;
                    if (toishxr == 1) {
                        toPicText = "star_" + tohlevet;
                    }
                    toresid = mContext.getResources().getIdentifier(toPicText, "drawable", mContext.getPackageName());
                }
                String vip = "";
                if (tovip == 2)
                    vip = "<img src='2131231929' /> ";
                else if (tovip == 3)
                    vip = "<img src='2131231930' /> ";

                // The word before the recipient depends on type: flower and gift use songgei,
                // magic uses gei, and every other type uses dui.
                String dui = mContext.getString(R.string.dui);
                if (type.equals("flower") || type.equals("gift"))
                    dui = mContext.getString(R.string.songgei);
                else if (type.equals("magic"))
                    dui = mContext.getString(R.string.gei);

                message += dui + "<img src='" + toresid + "' /> " + vip + "<font color='#F8DD59'>" + TextUtils.htmlEncode(toname) + "(" + TextUtils.htmlEncode(toshowid) + ")</font>";
            }

            if(!dataitem.isNull("siflag"))
                siflag = dataitem.getBoolean("siflag");

            String shuo = mContext.getString(R.string.shuo);
            // These types show no speech word after the prefix.
            if(type.equals("flower") || type.equals("gift") || type.equals("horn") || type.equals("hanhua") || type.equals("ernie2") || type.equals("hongbao")||type.equals("roombaochang"))
                shuo = "";

            // Checked after the type rule, so a private entry shows qiaoqiaoshuo even for gift or
            // horn types.
            if(siflag)
                shuo = mContext.getString(R.string.qiaoqiaoshuo);
            message += shuo;
        } catch (JSONException e) {
        }

        return message;
    }

}
