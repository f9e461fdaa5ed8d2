/*
 * Builds the invite poster for an invite controller and shares an image Uri through the system
 * chooser. As a Function, apply either reuses the controller's cached poster bitmap or inflates
 * the poster layout into the controller's content layout and fills in its QR code and reward lines
 * from the app config. In that second case, a 1 ms main-thread timer is mapped through a
 * PageAndPosterStep. Either way, the result is flat-mapped through a DialogClickHandler and
 * wrapped by LoadingSingleTransformer. As a Consumer, accept turns a non-content Uri into a
 * FileProvider content Uri, using uriToFile first and copyUri2Cache as the fallback, then sends it
 * with ACTION_SEND. The controller's activity, posterBitmap, qrCodeBitmap, contentLayout and info
 * are the state shared with the controller.
 */
package com.calvenia.vpn.ui.invite.controller;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.QRCodeUtil;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.uikit.util.StartActivityUtil;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.ui.PageAndPosterStep;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public final class InvitePosterShareAction implements Function<Optional, Object>, Consumer<Uri> {
    /**
     * Tag for every debug log in this class. Failure logs end with a marker such as 0, 1_0, 1_1,
     * 1_2, 1_4 or 3, which tells which resolution branch gave up.
     */
    private static final String TAG = "UriUtils";

    /**
     * Shared with the caller. apply reads its activity, bitmaps, layout, config-dependent info and
     * invite URL, and writes qrCodeBitmap back to it.
     */
    public final InviteBaseController controller;

    public InvitePosterShareAction(InviteBaseController inviteBaseController) {
        this.controller = inviteBaseController;
    }

    @Override // io.reactivex.functions.Function
    public Object apply(Optional optional) {
        Single posterSingle;
        Context context = this.controller.activity;
        Bitmap bitmap = this.controller.posterBitmap;
        // A poster bitmap already held by the controller is emitted directly, which skips
        // inflating and filling the layout.
        if (bitmap != null) {
            posterSingle = Single.just(bitmap);
        } else {
            // Because a root is passed, inflate attaches the poster layout to contentLayout and
            // returns that root, so fl_poster is searched for inside contentLayout.
            final View flPoster = LayoutInflater.from(context).inflate(com.jsdata.phase.app.R.layout.app_inviter_poster, this.controller.contentLayout)
                    .findViewById(com.jsdata.phase.app.R.id.fl_poster);
            ImageView imageView = (ImageView) flPoster.findViewById(com.jsdata.phase.app.R.id.iv_code);
            // The QR code is created once from the invite URL and cached on the controller, so
            // later posters reuse the same bitmap.
            if (this.controller.qrCodeBitmap == null) {
                this.controller.qrCodeBitmap = QRCodeUtil.createQRCode(this.controller.getInviteUrl());
            }
            imageView.setImageBitmap(this.controller.qrCodeBitmap);
            final TextView intro0View = (TextView) flPoster.findViewById(com.jsdata.phase.app.R.id.tv_intro0);
            final TextView intro1View = (TextView) flPoster.findViewById(com.jsdata.phase.app.R.id.tv_intro1);
            ConfigBean configBean = AppHelper.getInstance().config;
            // Without a loaded config, both reward lines are hidden, which also makes the bottom
            // margin below set to 72dp.
            if (configBean == null) {
                intro0View.setVisibility(View.GONE);
                intro1View.setVisibility(View.GONE);
            } else {
                final Drawable vectorDrawable = ContextCompat.getDrawable(context, com.jsdata.phase.app.R.drawable.app_invite_star);
                // An image span needs drawable bounds to have a size, so the star is fixed at 10dp
                // square. The same drawable instance is reused for every star on both lines.
                vectorDrawable.setBounds(0, 0, SizeUtils.dp2px(10.0F), SizeUtils.dp2px(10.0F));

                // Only a positive registration reward shows the first line. Zero or a negative
                // value hides it.
                if (configBean.getRegister_reward_time() > 0) {
                    intro0View.setVisibility(View.VISIBLE);

                    // The value is divided as seconds: 1800 becomes "30" plus the minute unit,
                    // 7200 becomes "2" plus the hour unit, and 5400 becomes "1" plus the hour
                    // unit, because integer division drops the remainder.
                    final String register_reward_time = configBean.getRegister_reward_time() < 3600
                            ? ((configBean.getRegister_reward_time() / 60) + context.getString(com.jsdata.phase.app.R.string.app_invite_poster_intro_unit_minute))
                            : (((configBean.getRegister_reward_time() / 60) / 60 + context.getString(com.jsdata.phase.app.R.string.app_invite_poster_intro_unit_hour)));

                    // The line is built in order: intro text, two stars, the duration in bold,
                    // then two more stars. Each text segment has its size and primary color set
                    // right after it is appended, and create() is called last.
                    final SpanUtils intro0Span = SpanUtils.with(intro0View);
                    intro0Span.append(context.getString(com.jsdata.phase.app.R.string.app_invite_poster_intro0));
                    intro0Span.fontSize = SizeUtils.dp2px(13.0F);
                    intro0Span.foregroundColor = ContextCompat.getColor(context, com.jsdata.phase.app.R.color.uikit_color_primary);
                    intro0Span.appendImage(vectorDrawable);
                    intro0Span.appendImage(vectorDrawable);
                    intro0Span.append(register_reward_time);
                    intro0Span.fontSize = SizeUtils.dp2px(13.0F);
                    intro0Span.foregroundColor = ContextCompat.getColor(context, com.jsdata.phase.app.R.color.uikit_color_primary);
                    intro0Span.isBold = true;
                    intro0Span.appendImage(vectorDrawable);
                    intro0Span.appendImage(vectorDrawable);
                    intro0Span.create();
                } else {
                    intro0View.setVisibility(View.GONE);
                }

                // Same rule as the first line: only a positive invite reward shows the second
                // line.
                if (configBean.getInvite_reward_time() > 0) {
                    intro1View.setVisibility(View.VISIBLE);

                    // Same seconds-to-unit conversion as the registration reward, for example 600
                    // gives "10" plus the minute unit.
                    final String invite_reward_time = configBean.getInvite_reward_time() < 3600
                            ? ((configBean.getInvite_reward_time() / 60) + context.getString(com.jsdata.phase.app.R.string.app_invite_poster_intro_unit_minute))
                            : (((configBean.getInvite_reward_time() / 60) / 60 + context.getString(com.jsdata.phase.app.R.string.app_invite_poster_intro_unit_hour)));

                    final SpanUtils intro1Span = SpanUtils.with(intro1View);
                    // The second line is built as intro text, bold invite code, a second intro
                    // text, two stars, the bold duration and two more stars, at 11dp instead of
                    // 13dp.
                    intro1Span.append(context.getString(com.jsdata.phase.app.R.string.app_invite_poster_intro1));
                    intro1Span.fontSize = SizeUtils.dp2px(11.0F);
                    intro1Span.foregroundColor = ContextCompat.getColor(context, com.jsdata.phase.app.R.color.uikit_color_primary);
                    // The invite code is read only when the invite reward is positive, which
                    // requires info to be set on the controller.
                    intro1Span.append(this.controller.info.getInvite_code());
                    intro1Span.fontSize = SizeUtils.dp2px(11.0F);
                    intro1Span.foregroundColor = ContextCompat.getColor(context, com.jsdata.phase.app.R.color.uikit_color_primary);
                    intro1Span.isBold = true;
                    intro1Span.append(context.getString(com.jsdata.phase.app.R.string.app_invite_poster_intro1_1));
                    intro1Span.fontSize = SizeUtils.dp2px(11.0F);
                    intro1Span.foregroundColor = ContextCompat.getColor(context, com.jsdata.phase.app.R.color.uikit_color_primary);
                    intro1Span.appendImage(vectorDrawable);
                    intro1Span.appendImage(vectorDrawable);
                    intro1Span.append(invite_reward_time);
                    intro1Span.fontSize = SizeUtils.dp2px(11.0F);
                    intro1Span.foregroundColor = ContextCompat.getColor(context, com.jsdata.phase.app.R.color.uikit_color_primary);
                    intro1Span.isBold = true;
                    intro1Span.appendImage(vectorDrawable);
                    intro1Span.appendImage(vectorDrawable);
                    intro1Span.create();
                } else {
                    intro1View.setVisibility(View.GONE);
                }
            }

            // With the second line hidden, the first line gets a 72dp bottom margin to fill the
            // space. Otherwise it gets 7dp. The layout params are set again so the new margin is
            // applied.
            final int bottomMargin = SizeUtils.dp2px(intro1View.getVisibility() == View.GONE ? 72.0F : 7.0F);
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) intro0View.getLayoutParams();
            layoutParams.bottomMargin = bottomMargin;
            intro0View.setLayoutParams(layoutParams);

            // wait a moment on the main thread so the poster layout is done before it is rendered
            Single<Long> delay = Single.timer(1L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread());
            // The timer's value is mapped through PageAndPosterStep with the controller and the
            // filled poster view, so this Single emits only after the timer has fired on the main
            // thread.
            posterSingle = new SingleMap<>(delay,
                    new PageAndPosterStep(12, this.controller, flPoster));
        }
        // Whichever poster Single was chosen, it is flat-mapped through DialogClickHandler(1), and
        // the whole chain is passed through LoadingSingleTransformer. It is returned as Object to
        // fit Function<Optional, Object>.
        DialogClickHandler dialogClickHandler = new DialogClickHandler(1);
        SingleFlatMap flatMap = new SingleFlatMap<>(posterSingle, dialogClickHandler);
        return new LoadingSingleTransformer<>().apply(flatMap);
    }

    @Override // io.reactivex.functions.Consumer
    public void accept(Uri outputUri) {
        Context context = this.controller.activity;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Content Uris are shared as they are. Any other scheme is mapped to a file and rewrapped,
        // because file Uris passed to other apps fail on API 24 and later.
        if (!ContentResolver.SCHEME_CONTENT.equals(outputUri.getScheme())) {
            // FileProvider needs an authority matching a provider declared in the manifest, here
            // the package name plus ".provider". getUriForFile throws when the file is outside
            // that provider's configured paths.
            String authority = context.getPackageName() + ".provider";
            Log.d(TAG, outputUri.toString());
            File file = uriToFile(outputUri);
            // When no file can be resolved, the Uri's content is copied into the cache directory
            // instead.
            if (file == null) {
                file = copyUri2Cache(outputUri);
            }

            outputUri = FileProvider.getUriForFile(context, authority, file);
        }

        shareIntent.putExtra(Intent.EXTRA_STREAM, outputUri);
        shareIntent.setType("image/*");
        // The read grant lets the app the user picks open the content Uri without storage
        // permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent intent = Intent.createChooser(shareIntent, context.getString(com.jsdata.phase.app.R.string.app_invite_share_choose_title));
        // The chooser is started only if some activity can handle it. Otherwise a toast is shown
        // using the save-poster-success string.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            StartActivityUtil.start(intent);
        } else {
            CentralHub.getService(IToast.class).show(com.jsdata.phase.app.R.string.app_invite_save_poster_success);
        }
    }

    // Resolves a non-content uri to a local file, or null when it cannot be resolved.
    private File uriToFile(Uri outputUri) {
        String outputUri_AUTHORITY = outputUri.getAuthority();
        String outputUri_SCHEME = outputUri.getScheme();
        String outputUri_PATH = outputUri.getPath();

        // On API 24 and later, FileProvider-style path prefixes are mapped back to directories.
        // For example, "/external/Pictures/a.png" becomes the external storage directory plus
        // "/Pictures/a.png", and is returned only if that file exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && outputUri_PATH != null) {
            String[] fullPathArray = new String[]{"/external/", "/external_path/"};
            String matchPath;

            for (int i = 0; i < 2; ++i) {
                matchPath = fullPathArray[i];
                if (outputUri_PATH.startsWith(matchPath)) {
                    String absPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    File file = new File(absPath + outputUri_PATH.replace(matchPath, "/"));
                    if (file.exists()) {
                        Log.d(TAG, outputUri.toString() + " -> " + matchPath);
                        return file;
                    }
                }
            }

            File result;
            // For example, "/cache_path/poster.png" becomes the app cache directory plus
            // "/poster.png". An unknown prefix leaves result null, and the checks below run.
            if (outputUri_PATH.startsWith("/files_path/")) {
                result = new File(Utils.getApp().getFilesDir().getAbsolutePath() + outputUri_PATH.replace("/files_path/", "/"));
            } else if (outputUri_PATH.startsWith("/cache_path/")) {
                result = new File(Utils.getApp().getCacheDir().getAbsolutePath() + outputUri_PATH.replace("/cache_path/", "/"));
            } else if (outputUri_PATH.startsWith("/external_files_path/")) {
                result = new File(Utils.getApp().getExternalFilesDir((String) null).getAbsolutePath() + outputUri_PATH.replace("/external_files_path/", "/"));
            } else if (outputUri_PATH.startsWith("/external_cache_path/")) {
                result = new File(Utils.getApp().getExternalCacheDir().getAbsolutePath() + outputUri_PATH.replace("/external_cache_path/", "/"));
            } else {
                result = null;
            }

            if (result != null && result.exists()) {
                Log.d(TAG, outputUri.toString() + " -> " + outputUri_PATH);
                return result;
            }
        }

        // A file Uri maps straight to its path. It is returned without checking that the file
        // exists.
        if ("file".equals(outputUri_SCHEME)) {
            if (outputUri_PATH != null) {
                return new File(outputUri_PATH);
            }
            Log.d(TAG, outputUri.toString() + " parse failed. -> 0");
            return null;
        }

        // Document Uris are resolved by provider authority. Each branch returns a file or null, so
        // the final content check below is never reached for them.
        if (DocumentsContract.isDocumentUri(Utils.getApp(), outputUri)) {
            String documentId;
            String[] split;
            String type;
            Uri contentUri;
            if ("com.android.externalstorage.documents".equals(outputUri_AUTHORITY)) {
                documentId = DocumentsContract.getDocumentId(outputUri);
                // The id is "volume:relative/path". For example, "primary:DCIM/a.jpg" becomes the
                // external storage directory plus "/DCIM/a.jpg".
                split = documentId.split(":");
                type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    return new File(Environment.getExternalStorageDirectory() + "/" + split[1]);
                }
                // Other volume ids are matched by reflection over StorageManager's volume list. A
                // volume qualifies only if its state is mounted or mounted read-only, and it is
                // not both primary and emulated.
                StorageManager mStorageManager = (StorageManager) Utils.getApp().getSystemService(Context.STORAGE_SERVICE);

                try {
                    Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                    Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
                    Method getUuid = storageVolumeClazz.getMethod("getUuid");
                    Method getState = storageVolumeClazz.getMethod("getState");
                    Method getPath = storageVolumeClazz.getMethod("getPath");
                    Method isPrimary = storageVolumeClazz.getMethod("isPrimary");
                    Method isEmulated = storageVolumeClazz.getMethod("isEmulated");
                    Object volumeList = getVolumeList.invoke(mStorageManager);
                    int length = Array.getLength(volumeList);

                    for (int i = 0; i < length; ++i) {
                        Object storageVolumeElement = Array.get(volumeList, i);
                        boolean mounted = "mounted".equals(getState.invoke(storageVolumeElement)) || "mounted_ro".equals(getState.invoke(storageVolumeElement));
                        if (mounted && (!(Boolean) isPrimary.invoke(storageVolumeElement) || !(Boolean) isEmulated.invoke(storageVolumeElement))) {
                            String uuid = (String) getUuid.invoke(storageVolumeElement);
                            // The id prefix must equal the volume UUID. The file is then that
                            // volume's path plus "/" plus the part after the colon.
                            if (uuid != null && uuid.equals(type)) {
                                return new File(getPath.invoke(storageVolumeElement) + "/" + split[1]);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any reflection failure is logged, and the method falls through to the 1_0
                    // failure log and null.
                    Log.d(TAG, outputUri.toString() + " parse failed. " + e.toString() + " -> 1_0");
                }
                Log.d(TAG, outputUri.toString() + " parse failed. -> 1_0");
                return null;
            } else if ("com.android.providers.downloads.documents".equals(outputUri_AUTHORITY)) {
                documentId = DocumentsContract.getDocumentId(outputUri);
                if (TextUtils.isEmpty(documentId)) {
                    Log.d(TAG, outputUri.toString() + " parse failed(id is null). -> 1_1");
                    return null;
                }
                // A "raw:" id carries the absolute path itself, so the first four characters are
                // stripped. For example, "raw:/sdcard/Download/a.png" becomes
                // "/sdcard/Download/a.png".
                if (documentId.startsWith("raw:")) {
                    return new File(documentId.substring(4));
                }
                // An "msf:" id keeps only the part after the colon, so "msf:42" becomes "42". A
                // non-numeric remainder then fails to parse and returns null.
                if (documentId.startsWith("msf:")) {
                    documentId = documentId.split(":")[1];
                }

                long id;
                try {
                    id = Long.parseLong(documentId);
                } catch (Exception e) {
                    return null;
                }
                String[] contentUriPrefixesToTry = new String[]{"content://downloads/public_downloads", "content://downloads/all_downloads", "content://downloads/my_downloads"};

                for (int i = 0; i < 3; ++i) {
                    contentUri = ContentUris.withAppendedId(Uri.parse(contentUriPrefixesToTry[i]), id);

                    try {
                        File file = UriUtils.uri2File(contentUri);
                        if (file != null) {
                            return file;
                        }
                    } catch (Exception ignored) {
                    }
                }

                Log.d(TAG, outputUri.toString() + " parse failed. -> 1_1");
                return null;
            } else if ("com.android.providers.media.documents".equals(outputUri_AUTHORITY)) {
                documentId = DocumentsContract.getDocumentId(outputUri);
                split = documentId.split(":");
                type = split[0];
                // The id has the form "type:rowId", for example "image:15". Types other than
                // image, video or audio yield null; the others are read through the document URI.
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    Log.d(TAG, outputUri.toString() + " parse failed. -> 1_2");
                    return null;
                }

                return UriUtils.uri2File(outputUri);
            } else if (ContentResolver.SCHEME_CONTENT.equals(outputUri_SCHEME)) {
                return UriUtils.uri2File(outputUri);
            } else {
                Log.d(TAG, outputUri.toString() + " parse failed. -> 1_4");
                return null;
            }
        }

        // A content Uri that is not a document Uri goes straight to UriUtils. Anything else,
        // including a null scheme, gives null.
        if (ContentResolver.SCHEME_CONTENT.equals(outputUri_SCHEME)) {
            return UriUtils.uri2File(outputUri);
        }
        Log.d(TAG, outputUri.toString() + " parse failed. -> 3");
        return null;
    }

    /**
     * Copies the Uri's content into a new file in the app cache directory and returns that file,
     * or null when the stream cannot be opened.
     */
    private File copyUri2Cache(Uri uri) {
        Log.d(TAG, "copyUri2Cache() called");
        InputStream is = null;

        File result = null;
        try {
            ContentResolver resolver = Utils.getApp().getContentResolver();
            is = resolver.openInputStream(uri);
            File cacheDir = Utils.getApp().getCacheDir();
            // The file is named after the current time in milliseconds, with no extension, so two
            // copies in the same millisecond would share a name.
            result = new File(cacheDir, "" + System.currentTimeMillis());
            FileIOUtils.writeFileFromIS(FileUtils.getFileByPath(result.getAbsolutePath()), is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = null;
        } finally {
            // The stream is closed in finally whether or not the write succeeded. A close failure
            // is only printed.
            if (is != null) {
                try {
                    is.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
