/*
 * Shows a list of media items full screen in a swipeable pager and acts on whichever page is
 * current. onCreate reads its options from the launching intent, binds the static imagesInAlbum
 * list to the pager, and wires six bottom buttons and the toolbar menu. Every action reads
 * viewPager.getCurrentItem() as its index into imagesInAlbum. Favorites and vault moves are stored
 * as SQLite rows keyed by absolute file path. Delete, vault and recover remove the item from the
 * shared list, rebuild the pager, set refresh flags on the photo, album and video fragments, and
 * close the activity once the list is empty.
 */
package com.drarovia.gallery.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.scanlibrary.ScanActivity;
import com.drarovia.gallery.Media;
import com.drarovia.gallery.R;
import com.drarovia.gallery.adapters.ImageViewerPagerAdapter;
import com.drarovia.gallery.fragments.AlbumFragment;
import com.drarovia.gallery.fragments.ImageViewFragment;
import com.drarovia.gallery.fragments.PhotoFragment;
import com.drarovia.gallery.fragments.VideoFragment;
import com.drarovia.gallery.utils.CustomProgressDialog;
import com.drarovia.gallery.utils.MediaHelper;
import com.drarovia.gallery.utils.MimeTypeUtils;
import com.drarovia.gallery.vault.FavoritePojo;
import com.drarovia.gallery.vault.FavoritePojo_Table;
import com.drarovia.gallery.vault.VaultPojo;
import com.drarovia.gallery.vault.VaultPojo_Table;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Activity for viewing one or more images in full screen.
 */

public class ImageViewActivity extends BaseActivity implements ImageViewFragment.ImageViewListener {

    /**
     * Set to this in onCreate; PropertyDialog, share and delete use it as their Context.
     */
    Context context;

    /**
     * Built over imagesInAlbum in onCreate; after each removal it is handed the shrunk list and
     * reattached so the pages are rebuilt.
     */
    private ImageViewerPagerAdapter adapter;
    /**
     * Its current item is the index into imagesInAlbum that every button and menu action reads.
     */
    public ViewPager viewPager;
    /**
     * Read from the "isFavorite" extra; it only picks between two branches of the vault action,
     * which run the same steps.
     */
    private boolean isFavorite;
    /**
     * Looked up in initView from the same R.id.pager as viewPager, so both fields hold the same
     * view.
     */
    private ViewPager pager;
    private FrameLayout fragmentContainer;

    /**
     * Starting page index from the "CURRENT_IMAGE_LOC" extra, 0 when absent.
     */
    private int currentImageLocation;
    /**
     * Same R.id.bottom_root view as bottomRoot; its alpha and its children's clickability follow
     * fullScreen.
     */
    private ViewGroup bottomButtonsRoot;
    /**
     * Static list shared with the launching screen. It must be filled before this activity starts,
     * because onCreate passes it to the adapter and updateFavorites indexes it at once. Deletes
     * and moves shrink it in place, so the caller's list loses the item too.
     */
    public static ArrayList<Media> imagesInAlbum;
    /**
     * Files content URI of the "external" volume; internalDeleteMedia removes rows from it by
     * their DATA path.
     */
    private static Uri external = MediaStore.Files.getContentUri("external");
    /**
     * From the "isVault" extra. It hides auto, edit and crop, shows recover instead of the vault
     * item, and makes delete also drop the VaultPojo row.
     */
    private boolean isVault;

    private Toolbar toolbar;
    private LinearLayout bottomRoot;
    private ImageButton imgAuto, imgCrop, imgDelete, imgEdit, imgShare, imgFavorite;
    /**
     * Flipped on each photo tap by checkSystemUI. toggleBottomButtons and toggleIconClick read it
     * after the flip, so that call order matters.
     */
    private boolean fullScreen = false;
    /**
     * From the "FROM" extra; together with whatsappTab equal to "recent" it picks the reduced menu
     * in onPrepareOptionsMenu.
     */
    private boolean fromWhatsapp;
    private String whatsappTab;
    /**
     * Holds the menu last passed to onPrepareOptionsMenu; both favorite toggles set its icon
     * through this reference.
     */
    private Menu menu;


    /**
     * setContentView must come before initView because the lookups need the inflated layout.
     * setCurrentItem runs before updateFavorites so that the first favorite check reads the
     * starting page rather than page 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_image_view);
        context = this;
        // Binds the button fields; the click listeners attached further down depend on these being
        // non-null.
        initView();
        Intent intent = getIntent();
        currentImageLocation = intent.getIntExtra("CURRENT_IMAGE_LOC", 0);
        fromWhatsapp = intent.getBooleanExtra("FROM", false);
        isVault = intent.getBooleanExtra("isVault", false);
        isFavorite = intent.getBooleanExtra("isFavorite", false);
        // Stays null when the "is" extra is missing; it is only compared when fromWhatsapp is
        // true.
        whatsappTab = intent.getStringExtra("is");

        showSystemUi(true);

        // This local shadows the toolbar field, but both come from the same R.id.toolbar view.
        final Toolbar toolbar = findViewById(R.id.toolbar);
        // Initialize the menu
        toolbar.inflateMenu(R.menu.menu_image_full_screen);
        // Tint the overflow menu button
        if (toolbar.getOverflowIcon() != null)
            DrawableCompat.setTint(toolbar.getOverflowIcon(), ContextCompat.getColor(this, R.color.colorOnPrimary));
        setSupportActionBar(toolbar);

        // The title is cleared so the toolbar shows only its icons.
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(null);

        viewPager = findViewById(R.id.pager);

        adapter = new ImageViewerPagerAdapter(getSupportFragmentManager(), imagesInAlbum);
        viewPager.setAdapter(adapter);
        // On every page change the options menu is invalidated, so onPrepareOptionsMenu queries
        // the favorite state of the new page, and the bottom favorite icon is refreshed.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                invalidateOptionsMenu();
                updateFavorites();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // ViewPager clamps an out-of-range index, so an extra past the end opens the last page.
        viewPager.setCurrentItem(currentImageLocation, true);
        bottomButtonsRoot = findViewById(R.id.bottom_root);

        imgAuto.setOnClickListener(bottomButtonsClickListener);
        imgCrop.setOnClickListener(bottomButtonsClickListener);
        imgDelete.setOnClickListener(bottomButtonsClickListener);
        imgEdit.setOnClickListener(bottomButtonsClickListener);
        imgShare.setOnClickListener(bottomButtonsClickListener);
        imgFavorite.setOnClickListener(bottomButtonsClickListener);
        // Sets the favorite icon for the starting page; later pages get it from onPageSelected.
        updateFavorites();

        // Vault items cannot be scanned, filtered or cropped, so those three buttons are hidden;
        // otherwise they are shown.
        if (isVault) {
            imgAuto.setVisibility(View.GONE);
            imgEdit.setVisibility(View.GONE);
            imgCrop.setVisibility(View.GONE);
        } else {
            imgAuto.setVisibility(View.VISIBLE);
            imgEdit.setVisibility(View.VISIBLE);
            imgCrop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up a FavoritePojo row whose filePath equals the current page's absolute path and shows
     * the filled heart if one is found, the outline otherwise. querySingle reads at most one row.
     */
    private void updateFavorites() {
        FavoritePojo pojo = SQLite.select().from(FavoritePojo.class).where(FavoritePojo_Table.filePath.eq(imagesInAlbum.get(viewPager.getCurrentItem()).getFile().getAbsolutePath())).querySingle();
        if (pojo != null)
            imgFavorite.setImageResource(R.drawable.ic_favorite);
        else
            imgFavorite.setImageResource(R.drawable.ic_favorite_border);
    }

    /**
     * Fills a bottom sheet with a thumbnail, pixel size, path, name, modification month and byte
     * size for one file. Picasso loads the thumbnail asynchronously, while the other fields are
     * set before show().
     */
    public void PropertyDialog(File file) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.image_property_sheet, null);
        bottomSheetDialog.setContentView(view);
        ImageView image = view.findViewById(R.id.property_image);
        final TextView path = view.findViewById(R.id.image_path);
        TextView size = view.findViewById(R.id.image_size);
        TextView fileName = view.findViewById(R.id.file_name);
        TextView modified = view.findViewById(R.id.image_modified);
        TextView resolution = view.findViewById(R.id.image_resolution);
        Picasso.get().load(file).placeholder(R.drawable.ic_placeholder).fit().centerCrop().into(image);
        // The bitmap is decoded in full only to read its width and height.
        Bitmap bitmap = ImageUtils.getBitmap(file);
        resolution.setText(bitmap.getWidth() + " X " + bitmap.getHeight());
        // The path is underlined through HTML and recolored so it looks like a link; a long press
        // copies it.
        path.setText(Html.fromHtml("<u>" + file.getAbsolutePath() + "</u>"));
        fileName.setText(file.getName());
        path.setTextColor(Color.parseColor("#29B6F6"));
        path.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // toString on the Spanned returned by Html.fromHtml gives plain text, so the
                // underline tags are not copied.
                ClipData clip = ClipData.newPlainText("text", path.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ImageViewActivity.this, "Link Copied! Paste it where you want", Toast.LENGTH_SHORT).show();
                // Returning false means the long click is not reported as consumed.
                return false;
            }
        });
        // getFormated declares ParseException, which forces this try; if it is thrown, the
        // modified field keeps its layout text.
        try {
            modified.setText(getFormated(file.lastModified()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Two decimals, e.g. 1536 bytes gives "1.50 KB".
        size.setText(formatSize(file.length(), 2));
        bottomSheetDialog.show();
    }

    /**
     * Divides by 1024 and advances one unit while the value is at least 1024, then formats it with
     * decimalNum decimals. Example: 5242880 becomes 5120 and then 5, giving "5.00 MB"; 1023 gives
     * "1023.00 bytes". String.format uses the default locale, so the decimal separator may be a
     * comma.
     */
    public static String formatSize(double bytes, int decimalNum) {
        String[] fileSizeUnits = {"bytes", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};
        int iteration = 0;
        // The loop body is empty; the update clause does the dividing and counting, and the
        // condition stops it once bytes drops below 1024.
        for (; iteration < fileSizeUnits.length && !(bytes < 1024); bytes /= 1024, iteration++)
            ;
        return String.format("%." + decimalNum + "f", bytes) + " " + fileSizeUnits[iteration];
    }

    /**
     * Formats epoch milliseconds as an abbreviated month name and four-digit year in the default
     * locale, dropping day and time.
     */
    public String getFormated(long datemil) throws ParseException {
        java.util.Date date = new Date(datemil);
        String dateFormat = "MMM yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(date);
    }

    /**
     * Deletes through the content resolver for the FileProvider URI (or file URI), then, once the
     * file is gone, deletes any media-store row whose DATA column equals the path. The result
     * tells whether the file is gone.
     */
    public boolean internalDeleteMedia(Context context, String path) {
        boolean isDeleted = false;
        final File file = new File(path);
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // getUriForFile falls back to a file URI, so it always returns a URI. Any exception
            // here is swallowed and leaves isDeleted false.
            Uri uri = getUriForFile(context, file);
            if (uri != null)
                contentResolver.delete(uri,
                        null,
                        null);
            // Success is judged by the file being gone from disk, not by the row count returned
            // from delete.
            isDeleted = !file.exists();
        } catch (Exception e) {
        }
        // Logged at error level on every call, with the result appended.
        Log.e("hi", "Error when deleting file " + file.getAbsolutePath() + "  " + isDeleted);
        File file1 = new File(path);
        ContentResolver cr = context.getContentResolver();
        // Media-store rows are cleared only after the file is gone; rows are matched by exact
        // string equality of the DATA column with the path.
        if (isDeleted)
            cr.delete(external, MediaStore.Files.FileColumns.DATA + "=?", new String[]{file1.getPath()});

        return isDeleted;
    }

    /**
     * Asks FileProvider for a content URI under the authority package name plus ".provider".
     * FileProvider throws IllegalArgumentException for a file outside its configured roots, and a
     * plain file URI is returned in that case.
     */
    public Uri getUriForFile(Context context, File file) {
        Uri fileUri;
        try {
            fileUri = FileProvider.getUriForFile(context, getPackageName() + ".provider", file);
        } catch (IllegalArgumentException e) {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    /**
     * Called by the page fragment on a photo tap. Full screen is flipped first, so that the bottom
     * bar then fades to match the new state.
     */
    @Override
    public void onPhotoClick() {
        checkSystemUI();
        toggleBottomButtons();
    }

    /**
     * Each call switches between hiding and showing the system bars; the favorite button is hidden
     * or shown together with them.
     */
    private void checkSystemUI() {
        fullScreen = !fullScreen;
        if (fullScreen) {
            hideSystemUI(true);
            imgFavorite.setVisibility(View.GONE);
        } else {
            showSystemUi(true);
            imgFavorite.setVisibility(View.VISIBLE);
        }
    }

    private void toggleBottomButtons() {
        // Alpha 0 while in full screen, 1 otherwise.
        float endAlpha = fullScreen ? 0 : 1;
        // A bar set to GONE is left alone. Fading keeps the buttons laid out, so their clicks are
        // switched off separately.
        if (bottomButtonsRoot.getVisibility() != View.GONE) {
            bottomButtonsRoot.animate().alpha(endAlpha).start();
            toggleIconClick();
        }
    }

    /**
     * Children of the bottom bar are clickable only outside full screen, so the faded, invisible
     * buttons ignore taps.
     */
    private void toggleIconClick() {
        for (int i = 0; i < bottomButtonsRoot.getChildCount(); i++)
            bottomButtonsRoot.getChildAt(i).setClickable(!fullScreen);

    }

    /**
     * Shared by the six bottom buttons and dispatched on view id; each case acts on the current
     * page's media.
     */
    private final View.OnClickListener bottomButtonsClickListener = v -> {
        switch (v.getId()) {
            // Opens the scanner with the file path and "isEnhance" set to true; the scanner menu
            // item starts the same screen without that flag.
            case R.id.img_auto: {
                Intent intent = new Intent(ImageViewActivity.this, ScanActivity.class);
                intent.putExtra("path", imagesInAlbum.get(viewPager.getCurrentItem()).getFile().getAbsolutePath());
                intent.putExtra("isEnhance",true);
                startActivity(intent);
                break;
            }
            // The "EDIT_URI" extra carries the absolute file path.
            case R.id.img_crop: {
                Intent intent = new Intent(ImageViewActivity.this, EditorActivity.class);
                intent.putExtra("EDIT_URI", imagesInAlbum.get(viewPager.getCurrentItem()).getFile().getAbsolutePath());
                startActivity(intent);
                break;
            }

            case R.id.img_edit: {
                Intent intent = new Intent(ImageViewActivity.this, FilterActivity.class);
                intent.putExtra("PATH", imagesInAlbum.get(viewPager.getCurrentItem()).getFile().getAbsolutePath());
                startActivity(intent);
                break;
            }

            // Toggles the favorite state. An existing row is deleted; otherwise a new row with the
            // path and the current time is saved. The toolbar icon is then set, and
            // updateFavorites refreshes the bottom icon.
            case R.id.img_favorite: {
                FavoritePojo pojo = SQLite.select().from(FavoritePojo.class).where(FavoritePojo_Table.filePath.eq(imagesInAlbum.get(viewPager.getCurrentItem()).getFile().getAbsolutePath())).querySingle();
                if (pojo != null) {
                    pojo.delete();
                    // Reads the menu stored by onPrepareOptionsMenu.
                    menu.findItem(R.id.item_favorite).setIcon(ContextCompat.getDrawable(ImageViewActivity.this, R.drawable.ic_favorite_border));
                } else {
                    FavoritePojo newFavorite = new FavoritePojo(imagesInAlbum.get(viewPager.getCurrentItem()).getFile().getAbsolutePath(), System.currentTimeMillis());
                    menu.findItem(R.id.item_favorite).setIcon(ContextCompat.getDrawable(ImageViewActivity.this, R.drawable.ic_favorite));
                    newFavorite.save();
                }
                updateFavorites();
                break;
            }

            // Uses getPath where the other cases use getFile; the MIME type is derived from the
            // path by MimeTypeUtils.
            case R.id.img_share: {
                String path = imagesInAlbum.get(viewPager.getCurrentItem()).getPath();
                final File media = new File(path);
                Uri uri = getUriForFile(context, media);
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType(MimeTypeUtils.getMimeType(media.getAbsolutePath()));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // grant READ permission
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Send to"));
                break;
            }

            // Asks for confirmation in a non-cancelable dialog built from a custom layout; only
            // its own buttons close it.
            case R.id.img_delete: {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ImageViewActivity.this);
                alertDialogBuilder.setCancelable(false);
                View view = getLayoutInflater().inflate(R.layout.delete_dialog, null);
                TextView message = view.findViewById(R.id.dialog_desc);
                Button delete = view.findViewById(R.id.delete);
                Button cancel = view.findViewById(R.id.cancel);
                // Formatting %s with 1 gives "Delete 1 image?".
                message.setText(String.format("Delete %s image?", 1));
                alertDialogBuilder.setView(view);
                AlertDialog alertDialog = alertDialogBuilder.create();
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        // Database rows are removed before the file, so they are dropped even if
                        // the file then stays.
                        FavoritePojo pojo = SQLite.select().from(FavoritePojo.class).where(FavoritePojo_Table.filePath.eq(imagesInAlbum.get(viewPager.getCurrentItem()).getFile().getAbsolutePath())).querySingle();
                        if (pojo != null)
                            pojo.delete();
                        // Vault rows are keyed by their "to" path, which is where a vault item
                        // lives now.
                        if (isVault) {
                            VaultPojo vaultPojo = SQLite.select().from(VaultPojo.class).where(VaultPojo_Table.to.eq(imagesInAlbum.get(viewPager.getCurrentItem()).getFile().getAbsolutePath())).querySingle();
                            if (vaultPojo != null)
                                vaultPojo.delete();
                        }
                        // Deletes the file and its media-store rows. This has to run while the
                        // current page still points at the image, because the index is read again
                        // below. A file that stays keeps its page.
                        if (!internalDeleteMedia(ImageViewActivity.this.context, imagesInAlbum.get(viewPager.getCurrentItem()).getPath()))
                            return;
                        // The position is saved before the removals and restored after the adapter
                        // is reattached.
                        int currentPosition = viewPager.getCurrentItem();
                        // This has to run before the imagesInAlbum removal because it reads the
                        // element by the same index.
                        MainActivity.photoMediaList.remove(imagesInAlbum.get(viewPager.getCurrentItem()));
                        imagesInAlbum.remove(viewPager.getCurrentItem());
                        // The adapter is handed the same, already shrunk, list.
                        adapter.remove(imagesInAlbum);
                        // These flags tell the photo and album screens to reload their data.
                        PhotoFragment.isRefresh = true;
                        AlbumFragment.isAlbumRefresh = true;
                        // Detaching and reattaching the adapter makes the pager rebuild its pages
                        // for the shifted indexes.
                        viewPager.setAdapter(null);
                        viewPager.setAdapter(adapter);
                        // ViewPager clamps out-of-range indexes, so deleting the last page shows
                        // the new last page; deleting the only one closes the viewer.
                        viewPager.setCurrentItem(currentPosition);
                        if (imagesInAlbum.isEmpty()) finish();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                // A transparent window background leaves only the custom layout visible, without
                // the default dialog background.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
                break;
            }
        }
    };

    /**
     * Inflates the menu and sets the favorite icon from the database for the current page.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_full_screen, menu);
        FavoritePojo pojo = SQLite.select().from(FavoritePojo.class).where(FavoritePojo_Table.filePath.eq(imagesInAlbum.get(viewPager.getCurrentItem()).getFile().getAbsolutePath())).querySingle();
        if (pojo != null)
            menu.findItem(R.id.item_favorite).setIcon(ContextCompat.getDrawable(ImageViewActivity.this, R.drawable.ic_favorite));
        else
            menu.findItem(R.id.item_favorite).setIcon(ContextCompat.getDrawable(ImageViewActivity.this, R.drawable.ic_favorite_border));
        return true;
    }

    /**
     * Runs again after each invalidateOptionsMenu from a page change. In both layouts the favorite
     * item is hidden, recover shows only in the vault, and the vault item shows only outside it.
     * The WhatsApp "recent" layout adds download and hides details, settings, wallpaper and print;
     * the other layout does the opposite.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.menu = menu;
        FavoritePojo pojo = SQLite.select().from(FavoritePojo.class).where(FavoritePojo_Table.filePath.eq(imagesInAlbum.get(viewPager.getCurrentItem()).getFile().getAbsolutePath())).querySingle();
        if (pojo != null)
            menu.findItem(R.id.item_favorite).setIcon(ContextCompat.getDrawable(ImageViewActivity.this, R.drawable.ic_favorite));
        else
            menu.findItem(R.id.item_favorite).setIcon(ContextCompat.getDrawable(ImageViewActivity.this, R.drawable.ic_favorite_border));
        // The whatsappTab field is only read when fromWhatsapp is true, so it may be null otherwise.
        if (fromWhatsapp && whatsappTab.equals("recent")) {
            menu.findItem(R.id.recover).setVisible(isVault);
            menu.findItem(R.id.vault).setVisible(!isVault);
            menu.findItem(R.id.item_download).setVisible(true);
            menu.findItem(R.id.scanner).setVisible(true);
            menu.findItem(R.id.item_favorite).setVisible(false);
            menu.findItem(R.id.item_details).setVisible(false);
            menu.findItem(R.id.item_settings).setVisible(false);
            menu.findItem(R.id.item_wallpaper).setVisible(false);
            menu.findItem(R.id.item_print).setVisible(false);
        } else {
            menu.findItem(R.id.item_download).setVisible(false);
            menu.findItem(R.id.recover).setVisible(isVault);
            menu.findItem(R.id.vault).setVisible(!isVault);
            menu.findItem(R.id.item_favorite).setVisible(false);
            menu.findItem(R.id.scanner).setVisible(true);
            menu.findItem(R.id.item_details).setVisible(true);
            menu.findItem(R.id.item_settings).setVisible(true);
            menu.findItem(R.id.item_wallpaper).setVisible(true);
            menu.findItem(R.id.item_print).setVisible(true);
        }
        // Visibility is set before the base call, which returns the final result.
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The base class gets the first chance at the item. Each handled id returns true and any other
     * id returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (super.onOptionsItemSelected(item)) return true;
        switch (item.getItemId()) {
            // Same toggle as the bottom favorite button, keyed by the current page's absolute
            // path.
            case R.id.item_favorite: {
                FavoritePojo pojo = SQLite.select().from(FavoritePojo.class).where(FavoritePojo_Table.filePath.eq(imagesInAlbum.get(viewPager.getCurrentItem()).getFile().getAbsolutePath())).querySingle();
                if (pojo != null) {
                    pojo.delete();
                    menu.findItem(R.id.item_favorite).setIcon(ContextCompat.getDrawable(ImageViewActivity.this, R.drawable.ic_favorite_border));
                } else {
                    FavoritePojo newFavorite = new FavoritePojo(imagesInAlbum.get(viewPager.getCurrentItem()).getFile().getAbsolutePath(), System.currentTimeMillis());
                    menu.findItem(R.id.item_favorite).setIcon(ContextCompat.getDrawable(ImageViewActivity.this, R.drawable.ic_favorite));
                    newFavorite.save();
                }
            }
            return true;
            // Starts the scanner without the "isEnhance" extra.
            case R.id.scanner: {
                Intent intent = new Intent(ImageViewActivity.this, ScanActivity.class);
                intent.putExtra("path", imagesInAlbum.get(viewPager.getCurrentItem()).getFile().getAbsolutePath());
                startActivity(intent);
            }
            return true;
            // Confirms, then moves the current file into the vault folder and records the move so
            // recover can undo it. The delete layout is reused, with its button relabelled "OK".
            case R.id.vault: {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ImageViewActivity.this);
                alertDialogBuilder.setCancelable(false);
                View view = getLayoutInflater().inflate(R.layout.delete_dialog, null);
                TextView message = view.findViewById(R.id.dialog_desc);
                Button delete = view.findViewById(R.id.delete);
                Button cancel = view.findViewById(R.id.cancel);
                delete.setText("OK");
                message.setText("Are you sure, send to private ?");
                alertDialogBuilder.setView(view);
                AlertDialog alertDialog = alertDialogBuilder.create();
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        // Name of the file's parent folder, e.g. "Camera" for
                        // /storage/emulated/0/DCIM/Camera/a.jpg.
                        String album = imagesInAlbum.get(viewPager.getCurrentItem()).getFile().getParentFile().getName();
                        String from = imagesInAlbum.get(viewPager.getCurrentItem()).getFile().getAbsolutePath();
                        // The vault path repeats the whole original path under the vault folder, so
                        // two images with the same name from different albums map to two targets.
                        String to = new File("/storage/emulated/0/Android/data/com.example.gallery.data/Vault").getAbsolutePath() + from;
                        // The vault root is created first. For the example path, "to" is the vault
                        // root followed by /storage/emulated/0/DCIM/Camera/a.jpg, and the move
                        // target is that path's parent folder.
                        FileUtils.createOrExistsDir(new File("/storage/emulated/0/Android/data/com.example.gallery.data/Vault"));
                        boolean isMoved = MediaHelper.moveMedia(ImageViewActivity.this, new Media(imagesInAlbum.get(viewPager.getCurrentItem()).getFile()), new File(to).getParent());
                        // If the move fails nothing else changes; the dialog is already gone.
                        if (isMoved) {
                            // Both branches drop the favorite row, save the vault row and remove
                            // the page; they differ only in where setAdapter(null) falls relative
                            // to the refresh flags.
                            if (!isFavorite) {
                                FavoritePojo pojo = SQLite.select().from(FavoritePojo.class).where(FavoritePojo_Table.filePath.eq(from)).querySingle();
                                if (pojo != null)
                                    pojo.delete();
                                // Stores the album name, the original path and the vault path;
                                // recover finds the row again by its "to" column.
                                VaultPojo vaultPojo = new VaultPojo(album, from, to);
                                vaultPojo.save();
                                int currentPosition = viewPager.getCurrentItem();
                                imagesInAlbum.remove(viewPager.getCurrentItem());
                                adapter.remove(imagesInAlbum);
                                PhotoFragment.isRefresh = true;
                                AlbumFragment.isAlbumRefresh = true;
                                viewPager.setAdapter(null);
                                viewPager.setAdapter(adapter);
                                viewPager.setCurrentItem(currentPosition);
                                if (imagesInAlbum.isEmpty()) finish();
                            } else {
                                FavoritePojo pojo = SQLite.select().from(FavoritePojo.class).where(FavoritePojo_Table.filePath.eq(from)).querySingle();
                                if (pojo != null)
                                    pojo.delete();
                                VaultPojo vaultPojo = new VaultPojo(album, from, to);
                                vaultPojo.save();
                                int currentPosition = viewPager.getCurrentItem();
                                imagesInAlbum.remove(viewPager.getCurrentItem());
                                adapter.remove(imagesInAlbum);
                                viewPager.setAdapter(null);
                                PhotoFragment.isRefresh = true;
                                AlbumFragment.isAlbumRefresh = true;
                                viewPager.setAdapter(adapter);
                                viewPager.setCurrentItem(currentPosition);
                                if (imagesInAlbum.isEmpty()) finish();
                            }
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
            }
            return true;
            // Looks up the vault row whose "to" equals the current file's path.
            case R.id.recover: {
                VaultPojo vaultPojo = SQLite.select().from(VaultPojo.class).where(VaultPojo_Table.to.eq(imagesInAlbum.get(viewPager.getCurrentItem()).getFile().getAbsolutePath())).querySingle();
                // Without a row there is no original path to move the file back to.
                if (vaultPojo == null) return true;
                // The original folder is recreated if needed, so the move back has a destination.
                FileUtils.createOrExistsDir(new File(vaultPojo.getFrom()).getParentFile());
                Media media = new Media(new File(vaultPojo.getTo()));
                boolean isMoved = MediaHelper.moveMedia(ImageViewActivity.this, media, new File(vaultPojo.getFrom()).getParentFile().toString());
                if (isMoved) {
                    // A favorite row under the vault path is repointed to the original path by id,
                    // so it survives the move back.
                    FavoritePojo pojo = SQLite.select().from(FavoritePojo.class).where(FavoritePojo_Table.filePath.eq(vaultPojo.getTo())).querySingle();
                    if (pojo != null)
                        SQLite.update(FavoritePojo.class).set(FavoritePojo_Table.filePath.eq(vaultPojo.getFrom())).where(FavoritePojo_Table.id.eq(pojo.getId())).execute();
                    // Removes the page the same way delete does, before the vault row is deleted.
                    int currentPosition = viewPager.getCurrentItem();
                    imagesInAlbum.remove(viewPager.getCurrentItem());
                    adapter.remove(imagesInAlbum);
                    viewPager.setAdapter(null);
                    viewPager.setAdapter(adapter);
                    viewPager.setCurrentItem(currentPosition);
                    if (imagesInAlbum.isEmpty()) finish();
                    if (vaultPojo != null)
                        vaultPojo.delete();
                }
                // These refresh flags are set whether or not the move succeeded, and this case
                // also sets the video screen's flag.
                PhotoFragment.isRefresh = true;
                AlbumFragment.isAlbumRefresh = true;
                VideoFragment.isVideoRefresh = true;
            }
            return true;
            // Copies the single current file into the "Saved Status" folder under the public
            // Pictures directory; the callback shows a toast based on the result.
            case R.id.item_download: {
                ArrayList<File> files = new ArrayList<File>();
                files.add(imagesInAlbum.get(viewPager.getCurrentItem()).getFile());
                CustomProgressDialog.copyMoveFiles(ImageViewActivity.this, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Saved Status"), files, false, isSuccess -> Toast.makeText(ImageViewActivity.this, isSuccess ? "Success FullySaved" : "Failed", Toast.LENGTH_SHORT).show());
            }
            return true;
            case R.id.item_details: {
                PropertyDialog(imagesInAlbum.get(viewPager.getCurrentItem()).getFile());
            }
            return true;
            // Settings and print are consumed without any action.
            case R.id.item_settings:
                return true;
            // ACTION_ATTACH_DATA offers the image to apps that can use it, such as a wallpaper
            // setter. Above API 21 it uses a FileProvider URI, otherwise a file URI.
            case R.id.item_wallpaper:
                Uri uri;
                if (Build.VERSION.SDK_INT > 21) {
                    uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(imagesInAlbum.get(viewPager.getCurrentItem()).getPath()));
                } else {
                    uri = Uri.fromFile(new File(imagesInAlbum.get(viewPager.getCurrentItem()).getPath()));
                }
                // Request code passed with the chooser so its result can be told apart.
                int wallpaperIntChoice = 100;
                Intent intentForWallpaper = new Intent(Intent.ACTION_ATTACH_DATA);
                intentForWallpaper.setDataAndType(uri, "image/*");
                intentForWallpaper.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentForWallpaper.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The URI is also passed under the "Minitype" extra.
                intentForWallpaper.putExtra("Minitype", uri);
                Intent chooserIntent = Intent.createChooser(intentForWallpaper, "Set as wallpaper");
                startActivityForResult(chooserIntent, wallpaperIntChoice);
                return true;
            case R.id.item_print:
                return true;
        }
        return false;
    }


    /**
     * Only calls the base implementation.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Binds the view fields from the inflated layout; it must run after setContentView.
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        bottomRoot = findViewById(R.id.bottom_root);
        imgAuto = findViewById(R.id.img_auto);
        imgCrop = findViewById(R.id.img_crop);
        imgEdit = findViewById(R.id.img_edit);
        imgShare = findViewById(R.id.img_share);
        imgDelete = findViewById(R.id.img_delete);
        pager = findViewById(R.id.pager);
        imgFavorite = findViewById(R.id.img_favorite);
        fragmentContainer = findViewById(R.id.fragment_container);
    }

    /**
     * Builds one ImageViewFragment per position, passing that media's path under "LOC". Returning
     * POSITION_NONE marks every page as changed, so each one is recreated after the data changes.
     */
    class myPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Media> media;

        public myPagerAdapter(FragmentManager fm, ArrayList<Media> media) {
            super(fm);
            this.media = media;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putString("LOC", media.get(position).getPath());
            ImageViewFragment fragment = new ImageViewFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return media.size();
        }

        /**
         * Replaces the backing list with the one given; getCount and getItem read from it
         * afterwards.
         */
        public void remove(ArrayList<Media> listdata) {
            this.media = listdata;
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes it possible to reload the PagerAdapter
            return POSITION_NONE;
        }
    }


    /**
     * Ignores a null window. From Lollipop on it colors the status bar with colorAccent, on KitKat
     * it sets the translucent-status flag, and on older versions it does nothing.
     */
    public static void setTranslucentStatusBar(Window window) {
        if (window == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTranslucentStatusBarLollipop(window);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatusBarKiKat(window);
        }
    }

    private static void setTranslucentStatusBarLollipop(Window window) {
        // Paints the status bar with colorAccent rather than making it translucent.
        window.setStatusBarColor(window.getContext().getResources().getColor(R.color.colorAccent));

    }

    private static void setTranslucentStatusBarKiKat(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
