/*
 * Holds temporary storage credentials, plus the bucket and folder an upload should use, and
 * performs the upload. GetS3Credentials fetches a "keys" object from the backend, and Gson maps it
 * onto the fields. That S3 is then passed to UploadFile. UploadFile builds a session-credential S3
 * client and starts a TransferUtility upload of a local file under folder/filename. It reports a
 * URL or an error through UploadProgressListener. The calls must come in that order, because
 * UploadFile reads every credential and location field from its S3 argument.
 */
package com.syvavo.android.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.rainingclouds.hatchttp.HatcHttpRequest;
import com.rainingclouds.hatchttp.HatcHttpRequestListener;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Urls;

import java.io.File;

public class S3 implements Parcelable {

    private static String TAG = "##s3";
    @SerializedName("AccessKeyId")
    private String accessKeyId;
    @SerializedName("SecretAccessKey")
    private String secretAccessKey;
    @SerializedName("SessionToken")
    private String sessionToken;
    @SerializedName("bucket_name")
    private String bucketName;
    @SerializedName("random_string")
    private String randomString;
    @SerializedName("cash_receipt_photo")
    private String folderName;


    /**
     * Reads the six strings in the order writeToParcel writes them; any change must be mirrored on
     * both sides.
     */
    protected S3(Parcel in) {
        accessKeyId = in.readString();
        secretAccessKey = in.readString();
        sessionToken = in.readString();
        bucketName = in.readString();
        randomString = in.readString();
        folderName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessKeyId);
        dest.writeString(secretAccessKey);
        dest.writeString(sessionToken);
        dest.writeString(bucketName);
        dest.writeString(randomString);
        dest.writeString(folderName);
    }

    public static final Creator<S3> CREATOR = new Creator<S3>() {
        @Override
        public S3 createFromParcel(Parcel in) {
            return new S3(in);
        }

        @Override
        public S3[] newArray(int size) {
            return new S3[size];
        }
    };

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public void setSecretAccessKey(String secretAccessKey) {
        this.secretAccessKey = secretAccessKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getRandomString() {
        return randomString;
    }

    public void setRandomString(String randomString) {
        this.randomString = randomString;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * A success whose "keys" value is missing or JSON null still calls onSuccess, but with null.
     * Check for null before passing the result to UploadFile, which dereferences its S3 argument.
     */
    public static void GetS3Credentials(final ModelListener<S3> listener) {
        String url = Urls.S3_CREDENTIALS;
        HatcHttpRequest request = HatcHttpRequest.GET(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json");
        request.execute(new HatcHttpRequestListener() {
            @Override
            public void onComplete(int code, String response) {
                try {
                    JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                    if (code == 200 && jsonObject.get("success").getAsBoolean()) {
                        if (jsonObject.has("keys") && !jsonObject.get("keys").isJsonNull()) {
                            // Turns the "keys" element back into text and parses that with Gson.
                            // Keys not named by a SerializedName are ignored, and absent ones stay
                            // null.
                            S3 s3 = new Gson().fromJson(jsonObject.get("keys").toString(), S3.class);
                            listener.onSuccess(s3);
                        } else {
                            listener.onSuccess(null);
                        }
                    } else {
                        // As with the other requests, a failure body without "message" throws here
                        // and reaches onError through the catch.
                        listener.onError(new Throwable(jsonObject.get("message").getAsString()));
                    }
                } catch (Exception ex) {
                    onException(ex);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                listener.onError(throwable);
            }
        });
    }


    /**
     * Receives the end of one upload: completed gets the resulting URL, and cancelled gets the
     * error the transfer reported.
     */
    public interface UploadProgressListener {
        void completed(String url);

        void cancelled(Throwable throwable);
    }

    /**
     * Starts the upload and returns at once; the transfer observer calls the listener later.
     * Progress is only logged and never reaches the listener.
     */
    public static void UploadFile(final S3 s3, Context applicationContext, String file, final UploadProgressListener listener) {
        File f = new File(file);
        Log.d(TAG, f.getAbsolutePath() + " - " + f.length());
        // The object key is the folder name, a slash, then the file's own name, without its
        // directories. With folder "docs" and path /data/x/img.jpg, the key is "docs/img.jpg".
        final String key = s3.getFolderName() + "/" + f.getName();
        // A session credential needs the key id, secret and token from the same fetch; mixing
        // values from different fetches will not form a matching set.
        BasicSessionCredentials credentials = new BasicSessionCredentials(
                s3.getAccessKeyId(), s3.getSecretAccessKey(), s3.getSessionToken());
        AmazonS3Client amazonS3Client = new AmazonS3Client(credentials);
        // The "syvavo.s3.endpoint" setting points uploads at another server, as ENDPOINT/bucket/key.
        String endpoint = System.getProperty("syvavo.s3.endpoint");
        if (endpoint != null) {
            amazonS3Client.setEndpoint(endpoint);
            amazonS3Client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
        }
        TransferUtility transferUtility = new TransferUtility(amazonS3Client, applicationContext);
        TransferObserver uploadObserver = transferUtility.upload(
                s3.getBucketName(),              /* The bucket to upload to */
                key,     /* The key for the uploaded object */
                f        /* The file where the data to upload exists */
        );
        uploadObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only the COMPLETED state calls the listener from here. Other states, including
                // FAILED and CANCELED, pass without a callback.
                if (state.name().equals(TransferState.COMPLETED.name())) {
                    // The reported url is a fixed prefix followed by the same key that was
                    // uploaded.
                    String url = "https://s3-ap-southeast-1.amazonaws.com/example-bucket/" + key;
                    listener.completed(url);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Multiplying by 100 before dividing keeps integer precision: 512 of 2048 bytes
                // gives 51200 / 2048 = 25. A bytesTotal of 0 (an empty file) counts as 0.
                int percentage = bytesTotal == 0 ? 0 : (int) (bytesCurrent * 100L / bytesTotal);
                Log.d(TAG, percentage + "");
            }

            @Override
            public void onError(int id, Exception ex) {
                // String.valueOf turns a null message into the text "null", so logging always gets
                // a string.
                Log.e(TAG, String.valueOf(ex.getMessage()));
                listener.cancelled(ex);
            }
        });
    }
}
