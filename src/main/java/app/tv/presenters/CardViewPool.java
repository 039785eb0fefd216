package app.tv.presenters;

import r.m.s.d0;
import r.m.s.f0;
import r.m.s.v_2;

public class CardViewPool extends d0
{
    public CardViewPool(final v_2 header, final f0 adapter) {
        super(header, adapter);
    }
}
