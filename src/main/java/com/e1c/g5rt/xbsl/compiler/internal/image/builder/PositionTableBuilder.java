package com.e1c.g5rt.xbsl.compiler.internal.image.builder;

import com.e1c.g5rt.xbsl.api.PositionHelper;
import com.e1c.g5rt.xbsl.api.PositionTable;
import com.e1c.g5rt.xbsl.compiler.CompilerRuntimeException;
import com.google.common.primitives.ImmutableIntArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Построитель таблицы позиций.
 */
public final class PositionTableBuilder {

    private final byte[] bytecode;
    /**
     * Both maps are kept inverse to each other so each address has at most one position and each
     * position at most one address.
     */
    private final Map<Integer, Integer> addressByPosition = new HashMap<>();
    private final Map<Integer, Integer> positionByAddress = new HashMap<>();
    /**
     * Starts at -1 so the first address, which must be non-negative, always passes the order
     * check.
     */
    private int lastAddress = -1;

    /**
     * Создаёт новый построитель таблицы позиций.
     *
     * @param bytecode  массив байт-кода
     */
    public PositionTableBuilder(byte[] bytecode) {
        this.bytecode = bytecode;
    }

    /**
     * Добавляет позицию для адреса инструкции.
     *
     * @param address  адрес инструкции
     * @param startLine  номер начальной строки
     * @param startCol  номер начальной колонки
     */
    public void addPositionRange(int address, int startLine, int startCol) {
        PositionHelper.requireNonNegative(address);
        PositionHelper.requireNonNegative(startLine);
        PositionHelper.requireNonNegative(startCol);
        int startPos = PositionHelper.createPosition(startLine, startCol);
        putPosition(address, startPos);
    }

    /**
     * Добавляет позицию на строке исходного кода.
     *
     * @param address  адрес инструкции
     * @param line  номер начальной строки
     */
    public void addPositionAt(int address, int line) {
        PositionHelper.requireNonNegative(address);
        PositionHelper.requireNonNegative(line);
        int startPos = PositionHelper.createPosition(line, 0);
        putPosition(address, startPos);
    }

    /**
     * Строит новую таблицу позиций.
     *
     * @return  объект таблицы позиций
     */
    public PositionTable build() {
        // HashMap iteration order is unspecified, so pairs come in no particular order; only their
        // pairing is kept.
        var positionsBuilder = ImmutableIntArray.builder(addressByPosition.size());
        var addressesBuilder = ImmutableIntArray.builder(addressByPosition.size());
        for (var entry : addressByPosition.entrySet()) {
            positionsBuilder.add(entry.getKey());
            addressesBuilder.add(entry.getValue());
        }
        return PositionTable.create(this.bytecode, addressesBuilder.build(), positionsBuilder.build());
    }

    private void putPosition(int address, int pos) {
        // Addresses must arrive non-decreasing; an equal address is allowed so a later, smaller
        // position can replace an earlier one.
        if (address < lastAddress) {
            throw new CompilerRuntimeException("Position table building error. Input addresses were in incorrect order (non-decreasing order required).");
        }
        lastAddress = address;

        // Для уже известного адреса сохраняется наименьшая из его позиций
        if (addressByPosition.containsKey(pos) || positionByAddress.containsKey(address)) {
            // A position already mapped to some address is never reassigned, so the first address
            // seen for a position wins.
            if (!addressByPosition.containsKey(pos)) {
                var oldPos = positionByAddress.get(address);
                // Example: address 5 has position 20; adding position 12 for address 5 replaces
                // it, while adding 30 is ignored.
                if (oldPos != null && oldPos > pos) {
                    addressByPosition.remove(oldPos);
                    addressByPosition.put(pos, address);
                    positionByAddress.put(address, pos);
                }
            }
            return;
        }
        addressByPosition.put(pos, address);
        positionByAddress.put(address, pos);
    }
}
