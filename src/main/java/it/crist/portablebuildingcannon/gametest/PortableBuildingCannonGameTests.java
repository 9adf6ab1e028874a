package it.crist.portablebuildingcannon.gametest;

public final class PortableBuildingCannonGameTests {
}
