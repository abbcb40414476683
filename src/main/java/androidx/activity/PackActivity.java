package androidx.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Hosts the fragment whose class name is in the "fragment" extra, with the "bundle" extra as its
 * arguments.
 */
public class PackActivity extends ParentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), getIntent().getStringExtra("fragment"));
        fragment.setArguments(getIntent().getBundleExtra("bundle"));
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
