package com.elvovik.peoplbrain.player.libraries.guide.page.elements.signature;

import android.widget.Toast;

import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;

import java.io.File;
import java.io.IOException;

/**
 * Lets the signed-in user draw the signature kept on the account. The image is saved where the
 * offline cache looks files up, becomes the user's signature at once, and an upload task sends it
 * to the server (media/upload, then user/set with signature=image://id) when the sync runs.
 */
public class UserHandlerSignatureActivity extends Signature {

    @Override
    protected File saveSignature() throws IOException {
        File file = SyncOffline.getInstance().getCachedFile(this,
                "signature" + File.separator + "signature_" + System.currentTimeMillis() + ".png");
        if (file == null) {
            throw new IOException("No cache directory");
        }
        signatureView.save(file);
        return file;
    }

    @Override
    protected void onValidate() {
        if (signatureView.isEmpty()) {
            Toast.makeText(this, R.string.picomto_empty_signature, Toast.LENGTH_LONG).show();
            return;
        }

        User user = PeoplbrainUserSession.getInstance().getUser(this);
        // Without a signed-in user there is no account to keep the signature on.
        if (user == null || user.getId() == null || user.getId() <= 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        File file;
        try {
            file = saveSignature();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        user.setSignature(file.getAbsolutePath());
        PeoplbrainUserSession.getInstance().updateOnlyUser(user, this);
        SyncOffline.getInstance().asyncSet(getApplicationContext(), user, user.getId(),
                OfflineDatabase.ActionType.UPLOAD.getValue(), 0L, true);

        onSignatureSaved(file);
    }

    /**
     * Closes the screen with RESULT_OK once the signature is kept
     */
    protected void onSignatureSaved(File file) {
        setResult(RESULT_OK);
        finish();
    }
}
