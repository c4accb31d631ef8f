/*
 * Plain holder for the activation record Activation reads: whether the app is activated or
 * blocked, the activation type and the key the user must enter.
 */
package braralor.member43020.all_data.activation;

public class ActivationBean {
    private boolean activated;
    /**
     * Type 1 makes Activation hide the key field and skip key checks; other values require the
     * key.
     */
    private int activationType;
    private String key;
    private boolean blocked;

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getActivationType() {
        return activationType;
    }

    public void setActivationType(int activationType) {
        this.activationType = activationType;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

}
