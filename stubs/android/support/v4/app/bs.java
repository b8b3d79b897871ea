// Stand-in for the support library's NotificationCompat.Builder subclass (obfuscated name bs).
package android.support.v4.app;

import android.content.Context;

public class bs extends NotificationCompat.Builder {
    public bs(final Context context) {
        super(context);
    }

    @Override
    public bs a() {
        super.a();
        return this;
    }

    @Override
    public bs a(final CharSequence title) {
        super.a(title);
        return this;
    }

    @Override
    public bs b(final CharSequence text) {
        super.b(text);
        return this;
    }
}
