/*
 * Stand-in for the HiPermission library's HiPermission (me.weyye.hipermission), which no registry
 * here serves. Written from this app's caller: it checks each listed permission and reports
 * onGuarantee for a granted one; the missing ones are asked of the system (when the context is an
 * activity), and each answer is reported as onGuarantee or onDeny. onFinish follows once all are
 * granted. The library's own explanation dialog is left out, so onClose is never reported.
 */
package me.weyye.hipermission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HiPermission {

    private final Context context;
    private List<PermissionItem> items = new ArrayList<>();

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission permissions(List<PermissionItem> items) {
        this.items = items;
        return this;
    }

    public void checkMutiPermission(final PermissionCallback callback) {
        final List<String> missing = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            String permission = items.get(i).permission;
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                callback.onGuarantee(permission, i);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
        } else if (context instanceof ComponentActivity) {
            final List<ActivityResultLauncher<String[]>> launcher = new ArrayList<>();
            launcher.add(((ComponentActivity) context).getActivityResultRegistry().register("hipermission",
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    new ActivityResultCallback<Map<String, Boolean>>() {
                        @Override
                        public void onActivityResult(Map<String, Boolean> granted) {
                            launcher.get(0).unregister();
                            boolean all = true;
                            for (int i = 0; i < items.size(); i++) {
                                String permission = items.get(i).permission;
                                if (!missing.contains(permission)) {
                                    continue;
                                }
                                if (Boolean.TRUE.equals(granted.get(permission))) {
                                    callback.onGuarantee(permission, i);
                                } else {
                                    all = false;
                                    callback.onDeny(permission, i);
                                }
                            }
                            if (all) {
                                callback.onFinish();
                            }
                        }
                    }));
            launcher.get(0).launch(missing.toArray(new String[0]));
        }
    }
}
