// Stand-in for the myTarget SDK (com.my.target, old core.models API), which is not served: plain models.
package com.my.target.core.models;

public abstract class BaseModel {
}
