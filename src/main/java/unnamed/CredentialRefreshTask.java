/*
 * Does nothing when e.a returns a pair equal to first and second. Otherwise it runs owner's e
 * call, resets the SessionManager, runs f only if e returned true, and finally stores the new pair
 * through e.a.
 */
package unnamed;

public class CredentialRefreshTask extends com.umeng.analytics.g {

public final String first;

public final String second;

public final com.umeng.analytics.d owner;

public CredentialRefreshTask(com.umeng.analytics.d analytics, String firstValue, String secondValue){
super();
owner = analytics;
first = firstValue;
second = secondValue;
}

@Override
public void a(){
String stored[] = com.umeng.analytics.e.a(com.umeng.analytics.d.b(owner));
if(stored == null || !first.equals(stored[0]) || !second.equals(stored[1])){
boolean succeeded = owner.a().e(com.umeng.analytics.d.b(owner));
SessionManager.getInstance(com.umeng.analytics.d.b(owner)).reset();
if(succeeded)
owner.a().f(com.umeng.analytics.d.b(owner));
com.umeng.analytics.e.a(com.umeng.analytics.d.b(owner), first, second);
}
}
}
