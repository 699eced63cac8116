// Stand-in for Google+ sign-in (com.google.android.gms.plus): answers for the one account on the device.
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.location.places.LocalApi;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api<Api.ApiOptions.NoOptions> API = LocalApi.create("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient client) {
            // The name comes from the first device account, cut before any at sign, not from the
            // signed-in profile as in Play services.
            String account = accountName(client.getContext());
            return new Person(account.contains("@") ? account.substring(0, account.indexOf('@')) : account);
        }
    };

    public static final Account AccountApi = new Account() {
        @Override
        public String getAccountName(GoogleApiClient client) {
            return accountName(client.getContext());
        }
    };

    private Plus() {
    }

    /** The first account on the device, else a fixed local name. */
    private static String accountName(Context context) {
        android.accounts.Account[] accounts = AccountManager.get(context).getAccounts();
        // No accounts gives a fixed name.
        return accounts.length > 0 ? accounts[0].name : "device.user@example.com";
    }

    public interface People {
        Person getCurrentPerson(GoogleApiClient client);
    }

    public interface Account {
        String getAccountName(GoogleApiClient client);
    }
}
