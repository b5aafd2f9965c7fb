// Stand-in for Google+ (Play services), which is not served: only the members this app calls. The
// signed-in account is the Google account on the device, and the person is made from it.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api<Object> API = new Api<>();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.getAccountName();
        }
    }

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            String name = client.getAccountName();
            return name == null ? null : new Person(Integer.toHexString(name.hashCode()), name.split("@")[0]);
        }
    }
}
