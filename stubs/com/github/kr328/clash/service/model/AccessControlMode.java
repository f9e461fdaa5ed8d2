// Stand-in for the Clash engine's access control mode (com.github.kr328.clash.service.model),
// which is not served here. Same constants as the engine's enum.
package com.github.kr328.clash.service.model;

public enum AccessControlMode {
    AcceptAll, AcceptSelected, DenySelected
}
