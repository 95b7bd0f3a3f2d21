/*
 * Runs one of ten app update actions, chosen by a fixed index, each taking its arguments as an
 * Object[] and sharing the updater for context, download manager and helpers. Downloads go to an
 * updates folder under the app's external files directory. Case 3 enqueues a download there and
 * returns its id, cases 4 and 5 take that id back to poll or remove the download, cases 0 and 1
 * check a downloaded archive's hash and version, and case 2 opens it. Checked exceptions leave
 * through sneakyThrow unchanged.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// App update actions, selected by index.
public final class FileDownloadTask implements Function1 {
    /**
     * Picks the branch of invoke; it is fixed at construction, so each instance performs a single
     * action.
     */
    public final int index;
    /**
     * Source of the React context, the download manager and the static helpers the branches call.
     */
    public final AppUpdateModule updater;

    public FileDownloadTask(AppUpdateModule updater, int index) {
        this.index = index;
        this.updater = updater;
    }

    /**
     * Returns the branch's result: Unit for actions with no value, and null where the result is
     * unavailable. Any throwable escapes to the caller.
     */
    public final Object invoke(Object obj) {
        try {
            Object obj2 = null;
            switch (this.index) {
                case 0:
                    // The cast followed by getClass makes a null argument array fail with
                    // NullPointerException before any work is done.
                    Object[] args = (Object[]) obj;
                    args.getClass();

                    String uri = (String) args[0];
                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                    FileInputStream fis = new FileInputStream(AppUpdateModule.uriToFile(this.updater, uri));
                    try {
                        // Hashes the file in 64 KiB chunks so large archives never need to fit in
                        // memory. read returns -1 at end of stream, which ends the loop.
                        byte[] buffer = new byte[65536];
                        while (true) {
                            int read = fis.read(buffer);
                            if (read < 0) {
                                break;
                            }
                            md.update(buffer, 0, read);
                        }
                    } catch (Throwable th) {
                        // On failure the stream is closed through CloseUtils together with the
                        // pending throwable, which is then rethrown. The success path closes it
                        // right after the loop.
                        try {
                            throw th;
                        } finally {
                            CloseUtils.closeSuppressed(fis, th);
                        }
                    }
                    fis.close();
                    byte[] digest = md.digest();
                    digest.getClass();
                    // Returns the SHA-256 digest as lowercase hex text.
                    return HexUtils.toHex(digest, "", HexAlphabet.LOWER_CASE, 30);
                case 1:
                    Object[] args2 = (Object[]) obj;
                    args2.getClass();

                    String uri2 = (String) args2[0];
                    // Reads package metadata straight from the archive file without installing it.
                    // It is null when the file cannot be parsed as a package.
                    PackageInfo getPackageArchiveInfo = this.updater.getReactContext().getPackageManager().getPackageArchiveInfo(AppUpdateModule.uriToFile(this.updater, uri2).getAbsolutePath(), 0);
                    // Only an archive for this same app package yields a version code, boxed as a
                    // Double. Another package or an unreadable file gives null.
                    if (getPackageArchiveInfo != null && StringUtils.areEqual(getPackageArchiveInfo.packageName, this.updater.getReactContext().getPackageName())) {
                        obj2 = Double.valueOf(AppUpdateModule.getVersionCode(this.updater, getPackageArchiveInfo));
                    }
                    return obj2;
                case 2:
                    Object[] args3 = (Object[]) obj;
                    args3.getClass();

                    String uri3 = (String) args3[0];
                    Intent intent = new Intent("android.intent.action.VIEW");
                    // Asks the system to open the uri as an Android package archive. The call
                    // returns once the activity start is requested, not when installation ends.
                    this.updater.getReactContext().startActivity(intent.setDataAndType(Uri.parse(uri3), "application/vnd.android.package-archive").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
                    return Unit.INSTANCE;
                case 3:
                    Object[] args4 = (Object[]) obj;
                    args4.getClass();

                    // Expects the download url first and the target file name second. The file
                    // lands at updates/<filename> under the external files directory.
                    String url = (String) args4[0];
                    String filename = (String) args4[1];
                    String url2 = url;
                    DownloadManager downloadManager = this.updater.getDownloadManager();
                    // Without a download manager or external storage, nothing is enqueued, and
                    // null is returned after a log line.
                    if (downloadManager != null) {
                        File externalFilesDir = this.updater.getReactContext().getExternalFilesDir((String) null);
                        if (externalFilesDir != null) {
                            File updatesDir = new File(externalFilesDir, "updates");
                            File file = new File(updatesDir, filename);
                            // The check runs on canonical paths, so a name such as ../x, which
                            // resolves outside updates, is rejected before anything is created or
                            // enqueued.
                            if (!isInsideDirectory(updatesDir, file)) {
                                throw new IllegalArgumentException("invalid file name: " + filename);
                            }
                            // Creates updates plus any subfolders named inside the file name.
                            file.getParentFile().mkdirs();
                            // An unfiltered query lists all downloads the manager returns, and
                            // each row's local path is compared with the target's absolute path.
                            Cursor query = downloadManager.query(new DownloadManager.Query());
                            if (query != null) {
                                try {
                                    Cursor cursor = query;
                                    // A missing column gives index -1, so no row can match and
                                    // nothing is removed.
                                    int columnIndex = cursor.getColumnIndex("_id");
                                    int columnIndex2 = cursor.getColumnIndex("local_uri");
                                    while (true) {
                                        if (!cursor.moveToNext()) {
                                            break;
                                        }
                                        String localUri = null;
                                        if (columnIndex2 >= 0) {
                                            localUri = cursor.getString(columnIndex2);
                                        }
                                        // Drop earlier downloads that target the same file
                                        if (columnIndex >= 0 && localUri != null && StringUtils.areEqual(Uri.parse(localUri).getPath(), file.getAbsolutePath())) {
                                            downloadManager.remove(cursor.getLong(columnIndex));
                                        }
                                    }
                                } catch (Throwable th2) {
                                    CloseUtils.closeSuppressed(query, th2);
                                    throw th2;
                                }
                                query.close();
                            }
                            if (file.exists()) {
                                file.delete();
                            }
                            // The enqueued id is returned as a double. Cases 4 and 5 take that
                            // same number and turn it back into a long with doubleValue.
                            obj2 = (double) downloadManager.enqueue(new DownloadManager.Request(Uri.parse(url2)).setTitle("Lumora").setNotificationVisibility(0).setAllowedOverMetered(true).setAllowedOverRoaming(true).setDestinationInExternalFilesDir(this.updater.getReactContext(), (String) null, "updates/" + filename));
                            return obj2;
                        }
                        AppLog.log("no external storage");
                    } else {
                        AppLog.log("no download manager");
                    }
                    return obj2;
                case 4:
                    Object[] args5 = (Object[]) obj;
                    args5.getClass();

                    Number number = (Number) args5[0];
                    try {
                        // Truncates the numeric id to a long, so 42.0 becomes 42. A double holds
                        // ids exactly up to 2^53.
                        long j = (long) number.doubleValue();
                        DownloadManager downloadManager3 = this.updater.getDownloadManager();
                        // A missing manager, a null cursor, no matching row or any Exception all
                        // yield the default status map.
                        if (downloadManager3 == null) {
                            return AppUpdateModule.defaultDownloadStatus();
                        }
                        Cursor query2 = downloadManager3.query(new DownloadManager.Query().setFilterById(j));
                        if (query2 == null) {
                            return AppUpdateModule.defaultDownloadStatus();
                        }
                        try {
                            if (!query2.moveToFirst()) {
                                Map<String, Object> defaultDownloadStatus = AppUpdateModule.defaultDownloadStatus();
                                query2.close();
                                return defaultDownloadStatus;
                            }
                            // Maps the manager's status codes 1, 2, 4, 8 and 16 to names. Any
                            // other code stays missing.
                            String str = "missing";
                            switch (query2.getInt(query2.getColumnIndexOrThrow("status"))) {
                                case 1:
                                    str = "pending";
                                    break;
                                case 2:
                                    str = "running";
                                    break;
                                case 4:
                                    str = "paused";
                                    break;
                                case 8:
                                    str = "done";
                                    break;
                                case 16:
                                    str = "failed";
                                    break;
                            }
                            String path = str;
                            // A local path is reported only for finished downloads. For other
                            // states, or when local_uri is absent or null, path stays null.
                            if (path.equals("done")) {
                                Cursor cursor2 = query2;
                                int columnIndex3 = cursor2.getColumnIndex("local_uri");
                                if (columnIndex3 >= 0) {
                                    String string = cursor2.getString(columnIndex3);
                                    if (string != null) {
                                        obj2 = Uri.parse(string).getPath();
                                    }
                                }
                            }
                            // Byte counts are widened to Double, while reason stays an Integer.
                            Map<String, Object> ofPairs = MapUtils.pairsToMap(new Pair<>("status", path), new Pair<>("bytes", Double.valueOf((double) query2.getLong(query2.getColumnIndexOrThrow("bytes_so_far")))), new Pair<>("total", Double.valueOf((double) query2.getLong(query2.getColumnIndexOrThrow("total_size")))), new Pair<>("reason", Integer.valueOf(query2.getInt(query2.getColumnIndexOrThrow("reason")))), new Pair<>("path", obj2));
                            query2.close();
                            return ofPairs;
                        } catch (Throwable th3) {
                            CloseUtils.closeSuppressed(query2, th3);
                            throw th3;
                        }
                    } catch (Exception e) {
                        return AppUpdateModule.defaultDownloadStatus();
                    }
                case 5:
                    Object[] args6 = (Object[]) obj;
                    args6.getClass();

                    Number number2 = (Number) args6[0];
                    try {
                        DownloadManager downloadManager4 = this.updater.getDownloadManager();
                        if (downloadManager4 != null) {
                            // Removing an id cancels that download and drops it from the manager.
                            // Failures are swallowed, so the call returns Unit.
                            downloadManager4.remove((long) number2.doubleValue());
                        }
                    } catch (Exception e2) {
                    }
                    return Unit.INSTANCE;
                case 6:
                    ((Object[]) obj).getClass();

                    // Looks up this app's own installed package. Its version code goes through the
                    // same helper case 1 uses for archives, so the two numbers are computed alike.
                    PackageInfo packageInfo = this.updater.getReactContext().getPackageManager().getPackageInfo(this.updater.getReactContext().getPackageName(), 0);
                    packageInfo.getClass();
                    return AppUpdateModule.getVersionCode(this.updater, packageInfo);
                case 7:
                    ((Object[]) obj).getClass();

                    // Before API 26 there is no per-app install permission to check, so this
                    // returns true. From 26 on, the package manager answers.
                    return Boolean.valueOf(Build.VERSION.SDK_INT < Build.VERSION_CODES.O || this.updater.getReactContext().getPackageManager().canRequestPackageInstalls());
                case 8:
                    ((Object[]) obj).getClass();

                    // The per-app unknown-sources settings screen exists only from API 26. On
                    // older versions this branch does nothing and returns Unit.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        this.updater.getReactContext().startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + this.updater.getReactContext().getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    return Unit.INSTANCE;
                default:
                    ((Object[]) obj).getClass();

                    // Returns the absolute path of the folder case 3 downloads into, without
                    // creating it. It is null, with a log line, when external storage is
                    // unavailable.
                    File externalFilesDir2 = this.updater.getReactContext().getExternalFilesDir((String) null);
                    if (externalFilesDir2 != null) {
                        obj2 = new File(externalFilesDir2, "updates").getAbsolutePath();
                    } else {
                        AppLog.log("no external storage");
                    }
                    return obj2;
            }
        } catch (Throwable thrown) {
            // sneakyThrow itself throws, so the throw here only satisfies the compiler, and the
            // original throwable reaches the caller.
            throw sneakyThrow(thrown);
        }
    }

    // Returns whether the file resolves to a location below the given directory.
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        // Canonical paths resolve dot segments and symbolic links, and computing them may throw
        // IOException.
        String directoryPath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Appending the separator stops a sibling such as updates2 from matching, and the
        // directory itself does not count as inside.
        return filePath.startsWith(directoryPath + File.separator);
    }

    // Rethrows any throwable unchanged without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no ClassCastException occurs and the method never
        // completes normally.
        throw (T) thrown;
    }
}
