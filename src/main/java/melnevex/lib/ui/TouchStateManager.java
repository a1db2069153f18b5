/*
 * Holds the touch gesture state in one shared instance for the whole process. Gesture handlers ask
 * requestState for permission before acting, and the direct setters force a state. The locked flag
 * is stored separately, and requestState never reads it.
 */
package melnevex.lib.ui;

public class TouchStateManager {

    private static final TouchStateManager instance = new TouchStateManager();

    private TouchState state = TouchState.Idle;
    private boolean locked;

    private TouchStateManager() {

    }

    public static TouchStateManager getInstance() {
        return instance;
    }

    public static enum TouchState {
        Idle, HoldonFling, FinishFling, ScrollPage, PlanScrollView, FlingPlanView, Zooming, Animate, InteractiveHolder
    }

    /**
     * Animate is always granted and overrides any state. Repeating the current state is granted,
     * except for FlingPlanView. From ScrollPage only FlingPlanView is granted. From FlingPlanView,
     * HoldonFling is recorded but refused, and ScrollPage is granted without changing state.
     * HoldonFling refuses every other request. Example: in ScrollPage, a request for Zooming
     * returns false and keeps ScrollPage; in Zooming, a request for ScrollPage returns true and
     * switches to it.
     */
    public boolean requestState(TouchState newState) {
        if (newState == TouchState.Animate) {
            state = newState;
            return true;
        }

        if (state == newState) {
            if (newState != TouchState.FlingPlanView) {
                return true;
            } else {
                return false;
            }
        }

        if(!isIdle()){
            if(state == TouchState.ScrollPage){
                if(newState == TouchState.FlingPlanView){
                    state = newState;
                    return true;
                }
                return false;
            }
            if(state == TouchState.FlingPlanView){
                if(newState == TouchState.HoldonFling){
                   state = newState;
                   // The state changes even though false is returned, so later requests then meet
                   // the HoldonFling refusal.
                   return false;
                }else if(newState == TouchState.ScrollPage){
                    return true;
                }
            }else if(state == TouchState.HoldonFling){
                return false;
            }
        }

        state = newState;
        return true;
    }

    public void setFinishFling(){
        state = TouchState.FinishFling;
    }

    public void setHoldonFling() {
        state = TouchState.HoldonFling;
    }

    public void setIdle() {
        state = TouchState.Idle;
    }

    public TouchState getState(){
        return state;
    }

    public boolean isAnimating() {
        return state == TouchState.Animate;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isIdle() {
        return state == TouchState.Idle;
    }

    public boolean isInteractiveHolder(){
        return state == TouchState.InteractiveHolder;
    }

    public boolean isPlanScrollView() {
        return state == TouchState.PlanScrollView;
    }

    public void setPlanScrollView() {
        state = TouchState.PlanScrollView;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

}
