// Stand-in for com.google.firebase.components.ComponentRegistrar (its components are this code's ComponentSpec).
package com.google.firebase.components;

import java.util.List;
import unnamed.ComponentSpec;

public interface ComponentRegistrar {
    List<ComponentSpec<?>> getComponents();
}
